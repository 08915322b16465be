// Behavior for mapping queries onto string values
public abstract class LabelResolver {	
	// Text that we are dealing with
	public CString textStore = new CString();
	
	// Retrieve the given label as a string
	public abstract String resolve(String query);
}
