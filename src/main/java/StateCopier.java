/**
 * PngImage rebuilt from an ImageSource: load reads the required object 21 for size and pixel data
 * plus an optional DataBlock 33, builds the PNG and keeps the source so that render can rebuild it
 * against another DataBlock; applyTo clears data after each build.
 */
public final class StateCopier extends PngImage {

	private ImageSource source;

	public final void render(DataBlock target) {
		applyTo(source, target);
	}

	public final void load(StreamFrame frame) {
		ImageSource spec = (ImageSource) frame.readObject((byte) 21, true, false);
		height = spec.height;
		width = spec.width;
		// Object 21 is required; object 33 is optional, as PngImage reads it.
		DataBlock oldData = (DataBlock) frame.readObject((byte) 33, false, false);
		applyTo(spec, oldData);
		source = spec;
	}

	private void applyTo(ImageSource spec, DataBlock target) {
		buildPng(spec.data, target != null ? target.data : null);
		data = null;
	}
}
