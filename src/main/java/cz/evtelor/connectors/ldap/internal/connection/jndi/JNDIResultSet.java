/*
 * Iterates the results of one JNDI search as LDAPEntry objects, reading them from a
 * NamingEnumeration as they are needed. hasNext drives the paging: when the current enumeration is
 * used up, it takes the cookie from the context's response controls and runs the same search again
 * with a new paged-results control, until the cookie comes back empty. next and getAllEntries both
 * go through hasNext, so either one pages. The result set owns the LdapContext it gets and closes
 * it in close.
 */
package cz.evtelor.connectors.ldap.internal.connection.jndi;

import cz.evtelor.connectors.ldap.internal.model.LDAPEntry;
import cz.evtelor.connectors.ldap.internal.util.ExceptionUtils;
import cz.evtelor.connectors.ldap.internal.util.LDAPResultSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

/**
 * Cursor over a JNDI search. With a page size above 0, it asks the server for the next page when
 * the current one is read. Reaching the search's count limit ends the results.
 */
public class JNDIResultSet implements LDAPResultSet {

    private final LdapContext context;
    private final String baseDn;
    private final String filter;
    private final SearchControls searchControls;
    private final List<Control> requestControls;
    /**
     * 0 or less means no paging, so the first enumeration is the only one.
     */
    private final int pageSize;
    /**
     * Becomes null once the last page is done or the count limit is hit; from then on hasNext
     * returns false.
     */
    private NamingEnumeration<SearchResult> results;
    /**
     * Counts the entries handed out by next over all pages, not a total reported by the server.
     */
    private int resultSize;

    JNDIResultSet(final LdapContext context, final String baseDn, final String filter,
                  final SearchControls searchControls, final List<Control> requestControls, final int pageSize)
            throws NamingException {
        this.context = context;
        this.baseDn = baseDn;
        this.filter = filter;
        this.searchControls = searchControls;
        this.requestControls = requestControls;
        this.pageSize = pageSize;
        // The first search runs at construction, so its failure reaches JNDIConnection.search,
        // which closes the context.
        this.results = context.search(baseDn, filter, searchControls);
    }

    @Override
    public boolean hasNext() {
        try {
            // Loops because a page can be empty while the server still returns a cookie; it
            // fetches pages until one has results or nextPage returns null.
            while (results != null) {
                try {
                    if (results.hasMore()) {
                        return true;
                    }
                } catch (SizeLimitExceededException e) {
                    results = null;
                    return false;
                }
                results = nextPage();
            }
            return false;
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

    /**
     * @return the next page's results, null when the server has no more
     */
    private NamingEnumeration<SearchResult> nextPage() throws NamingException {
        byte[] cookie = null;
        // Response controls of the last search run on this context.
        final Control[] responseControls = context.getResponseControls();
        if (pageSize > 0 && responseControls != null) {
            for (Control control : responseControls) {
                if (control instanceof PagedResultsResponseControl) {
                    cookie = ((PagedResultsResponseControl) control).getCookie();
                }
            }
        }
        // Without paging, no control or an empty cookie means the server has nothing more.
        if (cookie == null || cookie.length == 0) {
            return null;
        }
        final List<Control> controls = new ArrayList<>();
        for (Control control : requestControls) {
            // The sort control and any others stay; only the old paged control is replaced by one
            // that carries the cookie.
            if (!(control instanceof PagedResultsControl)) {
                controls.add(control);
            }
        }
        try {
            controls.add(new PagedResultsControl(pageSize, cookie, Control.CRITICAL));
        } catch (IOException e) {
            throw new NamingException(e.getMessage());
        }
        // Set on the owned context before the search, so the new search sends the cookie.
        context.setRequestControls(controls.toArray(new Control[controls.size()]));
        return context.search(baseDn, filter, searchControls);
    }

    @Override
    public LDAPEntry next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        try {
            // hasNext above has made sure results is not null and has a next element.
            final SearchResult result = results.next();
            resultSize++;
            return JNDIConnection.toEntry(result.getNameInNamespace(), result.getAttributes());
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

    @Override
    public List<LDAPEntry> getAllEntries() {
        final List<LDAPEntry> entries = new ArrayList<>();
        while (hasNext()) {
            entries.add(next());
        }
        return entries;
    }

    @Override
    public boolean isLastElement() {
        // May fetch the next page to decide.
        return !hasNext();
    }

    @Override
    public int getResultSize() {
        return resultSize;
    }

    @Override
    public void close() {
        try {
            if (results != null) {
                results.close();
                results = null;
            }
            // Closed even when the results are already done, which ends the search's own context.
            context.close();
        } catch (NamingException e) {
            throw ExceptionUtils.buildLdapException(e);
        }
    }

}
