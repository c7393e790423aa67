/*
 * Emits entries by creation time: it gives AbstractSource createTimestamp as the watermark
 * attribute, or createTimeStamp once the start-up probe has detected Active Directory.
 */
package cz.evtelor.connectors.ldap.internal.sources;

import cz.evtelor.connectors.ldap.internal.metadata.LDAPEntryObjectClassMetadataResolver;

import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.metadata.MetadataScope;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;

@Alias(value = "new-objects", description = "Listener for new objects.")
@DisplayName("On New Objects")
@MetadataScope(outputResolver = LDAPEntryObjectClassMetadataResolver.class)
public class NewObjectSource extends AbstractSource
{
    private static final String CREATED_TIMESTAMP = "createTimestamp";
    private static final String CREATED_TIMESTAMP_AD = "createTimeStamp";

	@Override
	protected String getWatermarkField() {
        // False during the start-up probe, so the probe asks for createTimestamp.
        if (isActiveDirectory()) {
            return CREATED_TIMESTAMP_AD;
        }
		return CREATED_TIMESTAMP;		
	}

}
