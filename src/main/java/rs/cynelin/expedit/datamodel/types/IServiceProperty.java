/*
 * Names service properties; each enum constant's getName returns an empty string, not its constant
 * name.
 */
package rs.cynelin.expedit.datamodel.types;

public interface IServiceProperty {
	String getName();

	public enum EServiceProperty implements IServiceProperty {
		SERVICE_NAME,
		BILLING_OPTION_NAME,
		IS_SERVICE_ENABLED,
		IS_SERVICE_SELECTED_BY_DEFAULT;

		@Override
		public String getName() {
			return "";
		}
	}
}
