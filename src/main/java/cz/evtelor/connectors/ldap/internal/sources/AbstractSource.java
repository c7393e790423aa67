/*
 * Polls an LDAP subtree for entries whose timestamp attribute, named by the subclass, is at or
 * after a starting point, and hands each entry to the Mule runtime with a watermark. doStart opens
 * the connection, builds the search service, probes one entry to decide whether the server is
 * Active Directory, and fills in a default start time. poll then runs the timed search, orders the
 * hits and emits them, and doStop closes the connection. poll depends on the service and the flag
 * that doStart sets, so it must run after start.
 */
package cz.evtelor.connectors.ldap.internal.sources;

import cz.evtelor.connectors.ldap.api.SearchScope;
import cz.evtelor.connectors.ldap.internal.config.LDAPConfiguration;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.error.LDAPErrorType;
import cz.evtelor.connectors.ldap.internal.error.exception.LDAPException;
import cz.evtelor.connectors.ldap.internal.metadata.LDAPEntryObjectClassMetadataResolver;
import cz.evtelor.connectors.ldap.internal.operation.SearchOperationParameters;
import cz.evtelor.connectors.ldap.internal.service.EntrySearchServiceImpl;

import java.io.Serializable;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.core.api.util.StringUtils;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.runtime.extension.api.runtime.source.PollingSource;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;

/**
 * abstract source implementation, is meant to be extended to listen to various object changes.
 *
 */
public abstract class AbstractSource extends PollingSource<Map<String, Object>, Serializable>
{

    /**
     * Fourteen digits from year to second, to which doStart appends "Z" or ".Z" to build a start
     * time in the form the server compares.
     */
    private static final DateTimeFormatter DATETIME_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final String DISTINGUISHED_NAME = "dn";
    /**
     * Temporary key added to each result map during poll and removed again before the map is
     * emitted.
     */
    private static final String SORT_KEY = "sortKey";

    /**
     * Created in doStart over the connection opened there; null until start.
     */
    private EntrySearchServiceImpl ldapServiceImpl;
    @Config
    private LDAPConfiguration configuration;

    @Connection
    private ConnectionProvider<LDAPConnection> connectionProvider;
    /**
     * Opened in doStart and closed in doStop.
     */
    private LDAPConnection ldapConnection;

    @Parameter
    @DisplayName("Base DN")
    private String baseDn;

    @Parameter
    @DisplayName("Filter")
    @Optional
    private String filter;

    @Parameter
    @Optional
    @NullSafe
    private List<String> attributes;

    @Parameter
    @Optional(defaultValue = "ONE_LEVEL")
    private SearchScope scope;

    @Parameter
    @Optional
    @MetadataKeyId(LDAPEntryObjectClassMetadataResolver.class)
    private String structuralObjectClass;
    
    /**
     * Start time used in the filter until the runtime holds a watermark; when absent or empty,
     * doStart sets it to the current UTC time.
     */
    @Parameter
    @Optional
    private String since;

	/**
	 * Set once in doStart from the probe result and read by subclasses through isActiveDirectory()
	 * to choose the attribute spelling.
	 */
	private boolean isActiveDirectory;

    public boolean isActiveDirectory() {
        return isActiveDirectory;
    }


    @Override
    protected void doStart() throws MuleException {
        ldapConnection = connectionProvider.connect();
        ldapServiceImpl = new EntrySearchServiceImpl(configuration, ldapConnection);

        // The flag is still false here, so the subclasses shown return the lower-case-s spelling
        // for the probe.
        attributes.add(getWatermarkField());
        // Probe search: any object class, at most one result, used only to see which timestamp
        // keys the server returns.
        SearchOperationParameters params = new SearchOperationParameters.SearchOperationsParametersBuilder(baseDn, "(objectclass=*)", attributes, scope)
                .setTimeout(0).setMaxResults(1L).setReturnObject(false).setReturnAttributes(false).setPageSize(0).setStructuralObjectClass(structuralObjectClass).build();
        List<Map<String, Object>> search = ldapServiceImpl.search(params);
        // containsKey is case-sensitive. Detection relies on the exact capital-S spelling returned
        // by the server.
        if (search != null && !search.isEmpty() && (search.get(0).containsKey("modifyTimeStamp") || search.get(0).containsKey("createTimeStamp"))) {
            isActiveDirectory = true;
        }
        if (since == null || since.isEmpty()) {
            if (isActiveDirectory) {
                // For example, this produces 14 digits followed by ".Z" for Active Directory, and
                // 14 digits followed by "Z" otherwise.
                since = LocalDateTime.now(Clock.systemUTC()).format(DATETIME_FORMAT) + ".Z";
            } else {
                since = LocalDateTime.now(Clock.systemUTC()).format(DATETIME_FORMAT) + "Z";
            }
        }
    }


    @Override
    protected void doStop() {
        try {
            // Throws if doStart never connected, because ldapConnection is still null then.
            ldapConnection.disconnect();
        }
        catch (LDAPException e) {
            throw new ModuleException(LDAPErrorType.UNKNOWN, e);
        }
    }
    
    @Override
    public void poll(PollContext<Map<String, Object>, Serializable> pollContext) {
        // Without a watermark the filter starts at since, for example "(modifyTimestamp>=<14
        // digits>Z)".
        String timeFilter = "(" + getWatermarkField() + ">=" + since + ")";
        java.util.Optional watermark = pollContext.getWatermark();
        if (watermark.isPresent()) {
            // A stored watermark has the form "<timestamp>||<dn>", so the part before "||" becomes
            // the lower bound. Because the bound is inclusive, entries carrying exactly that
            // timestamp are returned again on the next poll.
            timeFilter = "(" + getWatermarkField() + ">=" + String.valueOf(watermark.get()).split("\\|\\|")[0] + ")";
        }
        // A user filter such as "(objectClass=person)" becomes
        // "(&(objectClass=person)(modifyTimestamp>=...))", so the user filter must carry its own
        // parentheses.
        String overallFilter = StringUtils.isBlank(filter) ? timeFilter : "(&" + filter + timeFilter + ")";
        if (attributes == null) {
            attributes = new ArrayList<>();
        }
        // Ensures the timestamp is always fetched, since the sort key and the watermark are built
        // from it.
        if (!attributes.contains(getWatermarkField())) {
            attributes.add(getWatermarkField());
        }
        try {
            SearchOperationParameters params = new SearchOperationParameters.SearchOperationsParametersBuilder(baseDn, overallFilter, attributes, scope)
                    .setTimeout(0).setMaxResults(0L).setReturnObject(false).setReturnAttributes(false).setPageSize(0).setStructuralObjectClass(structuralObjectClass).build();
            List<Map<String, Object>> search = ldapServiceImpl.search(params);
            // sort key: watermark value followed by the DN
            search.forEach(result -> {
                // The DN breaks ties between entries with equal timestamps. An entry lacking the
                // attribute gets "null||<dn>".
                result.put(SORT_KEY, result.get(getWatermarkField()) + "||" + result.get(DISTINGUISHED_NAME));
            });

            // Plain string order; fixed-width timestamps sort chronologically, and a key that
            // starts with "null" sorts after digit-led keys.
            search.sort(Comparator.comparing(o -> String.valueOf(o.get(SORT_KEY))));
            search.forEach(result -> {
                // Removing the key keeps it out of the emitted map, while the whole
                // "<timestamp>||<dn>" string becomes the item's watermark.
                String watermarkValue = String.valueOf(result.remove(SORT_KEY));
                pollContext.accept(item -> {
                    item.setResult(toResult(result))
                            .setWatermark(watermarkValue);
                });
            });
        }
        catch (LDAPException e) {
            throw new ModuleException(LDAPErrorType.UNKNOWN, e);
        }
    }

    @Override
    public void onRejectedItem(Result<Map<String, Object>, Serializable> result, SourceCallbackContext callbackContext) {

    }

    /**
     * Wraps the entry map as the output with no attributes; subclasses may override this to
     * reshape what is emitted.
     */
    protected Result<Map<String, Object>, Serializable> toResult(Map<String, Object> entity) {
        return Result.<Map<String, Object>, Serializable>builder().output(entity).build();
    }


    protected abstract String getWatermarkField();

}
