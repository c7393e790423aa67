package cz.evtelor.connectors.ldap.internal.sources;

import cz.evtelor.connectors.ldap.internal.metadata.LDAPEntryObjectClassMetadataResolver;

import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.metadata.MetadataScope;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;

@Alias(value = "modified-objects", description = "Listener for modified objects.")
@DisplayName("On Modified Objects")
@MetadataScope(outputResolver = LDAPEntryObjectClassMetadataResolver.class)
public class ModifiedObjectSource extends AbstractSource
{
    private static final String MODIFIED_TIMESTAMP = "modifyTimestamp";
    private static final String MODIFIED_TIMESTAMP_AD = "modifyTimeStamp";
    
	/**
	 * The two names differ only in the case of the S. AbstractSource detects Active Directory by
	 * that exact spelling, so keep it unchanged.
	 */
	@Override
	protected String getWatermarkField() {
		if (isActiveDirectory()) {
			return MODIFIED_TIMESTAMP_AD;
		}
		return MODIFIED_TIMESTAMP;
	}
}
