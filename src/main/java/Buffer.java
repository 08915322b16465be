/**
 * Resolves a name to the MIDlet's application property (JAD or manifest); an absent property
 * resolves to the empty text.
 */
public final class Buffer extends LabelResolver {
	public String resolve(String query) {
		// getAppProperty returns null when neither the JAD nor the manifest defines the name.
		String value = clue.instance.getAppProperty(query);
		return value == null ? "" : value;
	}
}
