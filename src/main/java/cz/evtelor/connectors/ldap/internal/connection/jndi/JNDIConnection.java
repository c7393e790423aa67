/*
 * Implements the LDAP connection on the JDK's JNDI LDAP provider. The constructor builds one
 * environment table from the connection parameters. Each bind writes credentials into that table
 * and then opens the LdapContext or authenticates it again. Every directory operation runs on that
 * context and turns a NamingException into an LDAP exception through ExceptionUtils, so bind has
 * to come before any operation. The context, the StartTLS response and the schema context (fetched
 * on first use) are shared state, and close and reconnect drop the schema context before the
 * connection underneath changes. A search runs on its own context instance that carries the sort
 * and paging controls; it is handed to JNDIResultSet, which closes it.
 */
package cz.evtelor.connectors.ldap.internal.connection.jndi;

import cz.evtelor.connectors.ldap.internal.connection.ConnectionParameters;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.model.LDAPEntry;
import cz.evtelor.connectors.ldap.internal.model.LDAPEntryAttribute;
import cz.evtelor.connectors.ldap.internal.model.LDAPEntryAttributeTypeDefinition;
import cz.evtelor.connectors.ldap.internal.model.LDAPMultiValueEntryAttribute;
import cz.evtelor.connectors.ldap.internal.model.LDAPSearchControls;
import cz.evtelor.connectors.ldap.internal.model.LDAPSingleValueEntryAttribute;
import cz.evtelor.connectors.ldap.internal.model.LDAPSortKey;
import cz.evtelor.connectors.ldap.internal.model.datasense.LDAPEntryObjectClassDefinition;
import cz.evtelor.connectors.ldap.internal.util.ActiveDirectoryUUIDByteParser;
import cz.evtelor.connectors.ldap.internal.util.ExceptionUtils;
import cz.evtelor.connectors.ldap.internal.util.LDAPResultSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributeIdentifierException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.SortControl;
import javax.naming.ldap.SortKey;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LDAP connection over JNDI. Basic connections use JNDI's connection pool, TLS connections
 * negotiate StartTLS before they bind, SSL connections use an ldaps:// URL. With a trust store
 * path set, TLS sockets trust the certificates of that store.
 */
public class JNDIConnection extends LDAPConnection {

    private static final Logger LOGGER = LoggerFactory.getLogger(JNDIConnection.class);
    /**
     * Class name of the JDK's LDAP provider, which JNDI instantiates to create the initial
     * context.
     */
    private static final String CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
    /**
     * JNDI property naming the attributes it returns as byte[] rather than String; objectGUID and
     * objectSid are Active Directory's binary identifiers.
     */
    private static final String BINARY_ATTRIBUTES = "java.naming.ldap.attributes.binary";
    private static final String BINARY_ATTRIBUTES_VALUE = "objectGUID objectSid";
    private static final String SOCKET_FACTORY = "java.naming.ldap.factory.socket";
    /**
     * Switches on JNDI's connection pool for a context; the three size and timeout names below are
     * system properties, not environment entries.
     */
    private static final String POOL = "com.sun.jndi.ldap.connect.pool";
    private static final String POOL_INITIAL_SIZE = "com.sun.jndi.ldap.connect.pool.initsize";
    private static final String POOL_MAX_SIZE = "com.sun.jndi.ldap.connect.pool.maxsize";
    private static final String POOL_TIMEOUT = "com.sun.jndi.ldap.connect.pool.timeout";
    /**
     * JNDI's value of SECURITY_AUTHENTICATION for an anonymous bind.
     */
    private static final String ANONYMOUS = "none";
    private static final String SIMPLE = "simple";
    /**
     * Names of the subtrees JNDI's schema context exposes for object classes and attribute types;
     * a definition is reached as "ClassDefinition/person".
     */
    private static final String CLASS_DEFINITION = "ClassDefinition";
    private static final String ATTRIBUTE_DEFINITION = "AttributeDefinition";
    /**
     * Attribute of a class definition that names its superior classes, followed by
     * collectAttributes.
     */
    private static final String SUP = "SUP";

    private final ConnectionParameters parameters;
    /**
     * Mutable table kept for the connection's whole life; each bind rewrites its security entries,
     * and open creates contexts from it.
     */
    private final Hashtable<String, Object> environment = new Hashtable<>();
    /**
     * Stays null until the first bind and becomes null again after close.
     */
    private LdapContext context;
    /**
     * Set only on TLS connections; close uses it to end StartTLS before closing the context.
     */
    private StartTlsResponse tls;
    /**
     * Fetched on first use by getSchema and reset to null by reconnect and close.
     */
    private DirContext schema;
    /**
     * Mechanism the next bind uses; it starts from the parameters, and a null here makes bind fall
     * back to "simple".
     */
    private String authentication;
    /**
     * Changed only after a bind succeeds, so a failed bind leaves the previous value.
     */
    private String bindedUserDn;

    /**
     * Opens no connection; the context is created by the first bind.
     */
    public JNDIConnection(final ConnectionParameters parameters) {
        this.parameters = parameters;
        this.authentication = parameters.getAuthentication();
        environment.put(Context.INITIAL_CONTEXT_FACTORY, CONTEXT_FACTORY);
        environment.put(Context.PROVIDER_URL, parameters.getUrl());
        environment.put(BINARY_ATTRIBUTES, BINARY_ATTRIBUTES_VALUE);
        // Without a referral setting, JNDI's own default stays in force.
        if (parameters.getReferral() != null) {
            environment.put(Context.REFERRAL, parameters.getReferral());
        }
        if (parameters.getExtendedConf() != null) {
            // Put after the defaults, so the extended configuration can override the factory, the
            // URL and the referral.
            environment.putAll(parameters.getExtendedConf());
            // binary attributes of the configuration add to the AD ones, which bind and search cast
            if (parameters.getExtendedConf().containsKey(BINARY_ATTRIBUTES)) {
                // For example, a configuration value "jpegPhoto" gives "objectGUID objectSid
                // jpegPhoto".
                environment.put(BINARY_ATTRIBUTES, BINARY_ATTRIBUTES_VALUE + " " + environment.get(BINARY_ATTRIBUTES));
            }
        }
        // Only SSL with a trust store needs the custom socket factory; TLS passes the factory to
        // negotiate instead, in open.
        if (parameters.isSslEnabled() && parameters.getTrustStorePath() != null) {
            environment.put(SOCKET_FACTORY, TrustStoreSocketFactory.class.getName());
        }
        if (!parameters.isSslEnabled() && !parameters.isTlsEnabled()) {
            // JNDI reads the pool sizes from system properties when its pool is first used
            System.setProperty(POOL_INITIAL_SIZE, String.valueOf(parameters.getInitialPoolSize()));
            System.setProperty(POOL_MAX_SIZE, String.valueOf(parameters.getMaxPoolSize()));
            System.setProperty(POOL_TIMEOUT, String.valueOf(parameters.getPoolTimeout()));
            environment.put(POOL, "true");
        }
    }

    @Override
    public void bind(final String dn, final String password) {
        if (dn == null) {
            // Removing the principal and credentials keeps a previous identity from being sent
            // again with the anonymous bind.
            environment.put(Context.SECURITY_AUTHENTICATION, ANONYMOUS);
            environment.remove(Context.SECURITY_PRINCIPAL);
            environment.remove(Context.SECURITY_CREDENTIALS);
        } else {
            // A DN with no mechanism set binds with "simple".
            environment.put(Context.SECURITY_AUTHENTICATION, authentication != null ? authentication : SIMPLE);
            environment.put(Context.SECURITY_PRINCIPAL, dn);
            // A null password is sent as an empty string.
            environment.put(Context.SECURITY_CREDENTIALS, password != null ? password : "");
        }
        try {
            if (context == null) {
                open();
            } else if (environment.containsKey(POOL)) {
                // a pooled socket goes back to the pool under the identity it was opened with, so
                // another identity takes a socket of its own
                close();
                open();
            } else {
                // An unpooled connection keeps its socket and authenticates again on it.
                authenticate();
            }
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
        bindedUserDn = dn;
    }

    /**
     * A TLS connection is opened anonymously, negotiates StartTLS and then authenticates over it.
     */
    private void open() throws NamingException {
        if (parameters.isTlsEnabled()) {
            // Works on a copy, so the shared environment keeps the credentials that authenticate
            // applies once TLS is up.
            final Hashtable<String, Object> anonymous = new Hashtable<>(environment);
            anonymous.put(Context.SECURITY_AUTHENTICATION, ANONYMOUS);
            anonymous.remove(Context.SECURITY_PRINCIPAL);
            anonymous.remove(Context.SECURITY_CREDENTIALS);
            context = new InitialLdapContext(anonymous, null);
            // Sends the StartTLS extended request on the still plain anonymous connection; the
            // response object controls the TLS layer.
            tls = (StartTlsResponse) context.extendedOperation(new StartTlsRequest());
            try {
                if (parameters.getTrustStorePath() != null) {
                    // With a trust store path, the handshake uses the socket factory built from
                    // that store; otherwise negotiate uses the default JSSE one.
                    tls.negotiate(TrustStoreSocketFactory.create(parameters.getTrustStorePath(),
                            parameters.getTrustStorePassword()));
                } else {
                    tls.negotiate();
                }
            } catch (IOException e) {
                // Wrapping the IOException as a CommunicationException lets bind handle every
                // failure as a NamingException.
                final NamingException exception = new CommunicationException(e.getMessage());
                exception.setRootCause(e);
                throw exception;
            }
            authenticate();
        } else if (parameters.isSslEnabled() && parameters.getTrustStorePath() != null) {
            // The trust store is handed to TrustStoreSocketFactory through use before the context
            // is created. The finally clears it with use(null, null) whether or not creation
            // succeeds.
            TrustStoreSocketFactory.use(parameters.getTrustStorePath(), parameters.getTrustStorePassword());
            try {
                context = new InitialLdapContext(environment, null);
            } finally {
                TrustStoreSocketFactory.use(null, null);
            }
        } else {
            // A plain connection; with POOL set, JNDI may hand out a pooled socket here.
            context = new InitialLdapContext(environment, null);
        }
    }

    /**
     * Authenticates the open connection again with the current environment's credentials.
     */
    private void authenticate() throws NamingException {
        // The new mechanism, principal and credentials go into the context's own environment,
        // which the following reconnect uses.
        context.addToEnvironment(Context.SECURITY_AUTHENTICATION, environment.get(Context.SECURITY_AUTHENTICATION));
        for (String property : new String[] {Context.SECURITY_PRINCIPAL, Context.SECURITY_CREDENTIALS}) {
            if (environment.containsKey(property)) {
                context.addToEnvironment(property, environment.get(property));
            } else {
                // Removed rather than left in place, so an anonymous bind after a named one sends
                // no principal or password.
                context.removeFromEnvironment(property);
            }
        }
        reconnect();
    }

    /**
     * While the schema context shares the connection, JNDI reconnects over a new socket, which has
     * neither StartTLS nor the custom trust store; so the schema context is closed first.
     */
    private void reconnect() throws NamingException {
        if (schema != null) {
            schema.close();
            schema = null;
        }
        // The null means no connection request controls are sent on the reconnect.
        context.reconnect(null);
    }

    /**
     * Authenticates with whatever principal and credentials the context's environment already
     * holds; nothing in the shared environment table is changed.
     */
    @Override
    public void rebind() {
        try {
            reconnect();
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

    /**
     * Takes effect only at the next bind; a null argument is ignored.
     */
    @Override
    public void setAuthentication(final String authentication) {
        if (authentication != null) {
            this.authentication = authentication;
        }
    }

    @Override
    public String getBindedUserDn() {
        return bindedUserDn;
    }

    /**
     * Reads objectClass of the root DSE (empty DN), which needs a context created by bind; a
     * failure comes back as an LDAP exception.
     */
    @Override
    public void validate() {
        try {
            context.getAttributes("", new String[] {"objectClass"});
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

    @Override
    public void disconnect() {
        try {
            close();
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

    /**
     * Closes the schema context, StartTLS and the context, so that a pooled socket goes back to the
     * pool.
     */
    private void close() throws NamingException {
        try {
            if (schema != null) {
                schema.close();
            }
            if (tls != null) {
                tls.close();
            }
        } catch (IOException e) {
            LOGGER.debug("Error while closing TLS : {}", e.getMessage());
        } finally {
            schema = null;
            tls = null;
            if (context != null) {
                context.close();
                context = null;
            }
        }
    }

    @Override
    public LDAPEntry lookup(final String dn) {
        // A null attribute array makes JNDI return every attribute of the entry.
        return lookup(dn, null);
    }

    @Override
    public LDAPEntry lookup(final String dn, final String[] attributes) {
        try {
            // The DN given by the caller becomes the entry's DN as it is, without normalisation.
            return toEntry(dn, context.getAttributes(dn, attributes));
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

    @Override
    public LDAPResultSet search(final String baseDn, final String filter, final LDAPSearchControls controls) {
        // In order: scope, count limit, time limit, attributes to return, whether to return the
        // object, and false for not dereferencing links.
        final SearchControls searchControls = new SearchControls(controls.getScope().getValue(),
                controls.getMaxResults(), controls.getTimeout(), controls.getAttributesToReturn(),
                controls.isReturnObject(), false);
        try {
            final List<Control> requestControls = new ArrayList<>();
            if (!controls.getSortKeys().isEmpty()) {
                final List<SortKey> sortKeys = new ArrayList<>();
                for (LDAPSortKey key : controls.getSortKeys()) {
                    sortKeys.add(new SortKey(key.getAttributeName(), key.isAscending(), key.getMatchingRuleID()));
                }
                // CRITICAL makes the server reject the search if it can't sort, rather than return
                // unsorted results.
                requestControls.add(new SortControl(sortKeys.toArray(new SortKey[sortKeys.size()]), Control.CRITICAL));
            }
            // Paging is requested only with a page size above 0; JNDIResultSet then fetches the
            // later pages.
            if (controls.getPageSize() > 0) {
                requestControls.add(new PagedResultsControl(controls.getPageSize(), Control.CRITICAL));
            }
            // A separate context instance carries the request controls, so the shared context's
            // controls stay untouched and the result set can swap controls for each page.
            final LdapContext searchContext = context.newInstance(requestControls.toArray(new Control[requestControls.size()]));
            try {
                // On success the result set owns searchContext and closes it; if the first search
                // fails, it is closed just below.
                return new JNDIResultSet(searchContext, baseDn, ActiveDirectoryUUIDByteParser.replaceFilterGUID(filter),
                        searchControls, requestControls, controls.getPageSize());
            } catch (NamingException e) {
                searchContext.close();
                throw e;
            }
        } catch (IOException e) {
            // Encoding a sort or paging control can throw IOException; it is wrapped as a
            // NamingException so it maps like other failures.
            throw ExceptionUtils.buildLdapException(new NamingException(e.getMessage()));
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

    @Override
    public void addEntry(final LDAPEntry entry) {
        // With true, attribute IDs are case-insensitive, so "cn" and "CN" count as one attribute
        // and the later put replaces the earlier.
        final Attributes attributes = new BasicAttributes(true);
        final Iterator<LDAPEntryAttribute> iterator = entry.getAttributes().attributes();
        while (iterator.hasNext()) {
            attributes.put(toAttribute(iterator.next()));
        }
        try {
            // createSubcontext returns a context for the new entry that is not needed here, so it
            // is closed at once.
            context.createSubcontext(entry.getDn(), attributes).close();
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

    @Override
    public void updateEntry(final LDAPEntry entry) {
        final List<ModificationItem> items = new ArrayList<>();
        final Iterator<LDAPEntryAttribute> iterator = entry.getAttributes().attributes();
        while (iterator.hasNext()) {
            // Attributes absent from the entry are left as they are on the server; an attribute
            // with no values, replaced this way, is removed under LDAP replace rules.
            items.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, toAttribute(iterator.next())));
        }
        try {
            // All replacements go in one modify request.
            context.modifyAttributes(entry.getDn(), items.toArray(new ModificationItem[items.size()]));
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

    @Override
    public void deleteEntry(final String dn) {
        try {
            context.destroySubcontext(dn);
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

    @Override
    public void renameEntry(final String oldDn, final String newDn) {
        try {
            context.rename(oldDn, newDn);
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

    @Override
    public void addAttribute(final String dn, final LDAPEntryAttribute attribute, final boolean ignoreInvalidAttribute) {
        modifyAttribute(dn, DirContext.ADD_ATTRIBUTE, attribute, ignoreInvalidAttribute);
    }

    @Override
    public void updateAttribute(final String dn, final LDAPEntryAttribute attribute, final boolean ignoreInvalidAttribute) {
        modifyAttribute(dn, DirContext.REPLACE_ATTRIBUTE, attribute, ignoreInvalidAttribute);
    }

    @Override
    public void deleteAttribute(final String dn, final LDAPEntryAttribute attribute, final boolean ignoreInvalidAttribute) {
        modifyAttribute(dn, DirContext.REMOVE_ATTRIBUTE, attribute, ignoreInvalidAttribute);
    }

    /**
     * The server's refusal of an attribute the entry or the schema does not have is ignored when
     * ignoreInvalidAttribute is true.
     */
    private void modifyAttribute(final String dn, final int operation, final LDAPEntryAttribute attribute,
                                 final boolean ignoreInvalidAttribute) {
        try {
            // One modification for the single attribute; deleting an attribute with no values
            // removes it whole, as REMOVE_ATTRIBUTE does in JNDI.
            context.modifyAttributes(dn, new ModificationItem[] {new ModificationItem(operation, toAttribute(attribute))});
        } catch (NoSuchAttributeException | InvalidAttributeIdentifierException e) {
            if (!ignoreInvalidAttribute) {
                throw ExceptionUtils.buildLdapException(e);
            }
            LOGGER.debug("Invalid attribute {} ignored : {}", attribute.getName(), e.getMessage());
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

    @Override
    public boolean isSchemaEnabled() {
        return parameters.isSchemaEnabled();
    }

    @Override
    public LDAPEntryAttributeTypeDefinition getAttributeTypeDefinition(final String attributeName) {
        // With schema support off, the caller gets null instead of a definition.
        if (!isSchemaEnabled()) {
            return null;
        }
        try {
            // For example, for "cn" this reads "AttributeDefinition/cn".
            final Attributes attributes = getSchema().getAttributes(ATTRIBUTE_DEFINITION + "/" + attributeName);
            final LDAPEntryAttributeTypeDefinition definition = new LDAPEntryAttributeTypeDefinition();
            definition.setName(attributeName);
            // A missing flag reads as false, so the attribute counts as multi valued.
            definition.setSingleValued(isTrue(attributes, LDAPEntryAttributeTypeDefinition.SINGLE_VALUE));
            return definition;
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

    /**
     * MUST and MAY include the attributes of the superior classes.
     */
    @Override
    public LDAPEntryObjectClassDefinition getObjectClassDefinition(final String objectClassName) {
        if (!isSchemaEnabled()) {
            return null;
        }
        try {
            final Attributes attributes = getSchema().getAttributes(CLASS_DEFINITION + "/" + objectClassName);
            // Insertion-ordered sets keep the class's own attributes first and list an attribute
            // repeated by a superior class only once.
            final Set<String> must = new LinkedHashSet<>();
            final Set<String> may = new LinkedHashSet<>();
            collectAttributes(attributes, must, may);
            final LDAPEntryObjectClassDefinition definition = new LDAPEntryObjectClassDefinition();
            definition.setName(objectClassName);
            definition.setAbstract(isTrue(attributes, LDAPEntryObjectClassDefinition.ABSTRACT));
            definition.setAuxiliary(isTrue(attributes, LDAPEntryObjectClassDefinition.AUXILIARY));
            // a class of no kind is structural
            definition.setStructural(isTrue(attributes, LDAPEntryObjectClassDefinition.STRUCTURAL)
                    || !definition.isAbstract() && !definition.isAuxiliary());
            definition.setMust(new ArrayList<>(must));
            definition.setMay(new ArrayList<>(may));
            return definition;
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

    @Override
    public List<String> getAllObjectClasses() {
        if (!isSchemaEnabled()) {
            // With schema support off, the result is an empty list, not null.
            return Collections.emptyList();
        }
        final List<String> objectClasses = new ArrayList<>();
        try {
            // Lists the names directly under the ClassDefinition subtree of the schema.
            final NamingEnumeration<NameClassPair> classes = getSchema().list(CLASS_DEFINITION);
            while (classes.hasMore()) {
                objectClasses.add(classes.next().getName());
            }
            return objectClasses;
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

    private DirContext getSchema() throws NamingException {
        if (schema == null) {
            // The schema of the whole directory, kept until reconnect or close drops it.
            schema = context.getSchema("");
        }
        return schema;
    }

    /**
     * Adds the class's MUST and MAY values, then recurses into each SUP class. A chain such as
     * inetOrgPerson, organizationalPerson, person, top is read fully, one schema lookup per class,
     * and stops at a class without SUP.
     */
    private void collectAttributes(final Attributes objectClass, final Set<String> must, final Set<String> may)
            throws NamingException {
        addValues(objectClass.get(LDAPEntryObjectClassDefinition.MUST), must);
        addValues(objectClass.get(LDAPEntryObjectClassDefinition.MAY), may);
        final Set<String> superClasses = new LinkedHashSet<>();
        addValues(objectClass.get(SUP), superClasses);
        for (String superClass : superClasses) {
            collectAttributes(getSchema().getAttributes(CLASS_DEFINITION + "/" + superClass), must, may);
        }
    }

    private static void addValues(final Attribute attribute, final Set<String> values) throws NamingException {
        // A missing attribute adds nothing; every value is added as its text.
        if (attribute != null) {
            for (int i = 0; i < attribute.size(); i++) {
                values.add(String.valueOf(attribute.get(i)));
            }
        }
    }

    private static boolean isTrue(final Attributes attributes, final String id) throws NamingException {
        final Attribute attribute = attributes.get(id);
        // A missing flag is false, and Boolean.parseBoolean accepts only "true", in any case.
        return attribute != null && Boolean.parseBoolean(String.valueOf(attribute.get()));
    }

    private static Attribute toAttribute(final LDAPEntryAttribute entryAttribute) {
        final Attribute attribute = new BasicAttribute(entryAttribute.getName());
        // Null values are skipped, so a list of only nulls gives an attribute with no values.
        for (Object value : entryAttribute.getValues()) {
            if (value instanceof String || value instanceof byte[]) {
                attribute.add(value);
            } else if (value != null) {
                // JNDI writes only String and byte[] values, so any other value is written as its text
                attribute.add(String.valueOf(value));
            }
        }
        return attribute;
    }

    /**
     * An attribute read with several values is multi valued, with one value single valued.
     */
    static LDAPEntry toEntry(final String dn, final Attributes attributes) throws NamingException {
        // Also used by JNDIResultSet for search results. Attributes named in the binary list
        // arrive as byte[] values.
        final LDAPEntry entry = new LDAPEntry(dn);
        final NamingEnumeration<? extends Attribute> all = attributes.getAll();
        while (all.hasMore()) {
            final Attribute attribute = all.next();
            // Two or more values make a multi-valued attribute; otherwise get() reads the single
            // value.
            if (attribute.size() > 1) {
                final List<Object> values = new ArrayList<>();
                for (int i = 0; i < attribute.size(); i++) {
                    values.add(attribute.get(i));
                }
                entry.addAttribute(new LDAPMultiValueEntryAttribute(attribute.getID(), values));
            } else {
                entry.addAttribute(new LDAPSingleValueEntryAttribute(attribute.getID(), attribute.get()));
            }
        }
        return entry;
    }

}
