package cz.evtelor.connectors.ldap.internal.service;

import cz.evtelor.connectors.ldap.internal.config.LDAPConfiguration;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.model.LDAPEntry;
import cz.evtelor.connectors.ldap.internal.model.LDAPEntryAttribute;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.mule.connectors.commons.template.service.DefaultConnectorService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of the LDIF conversion. It works on the entry map alone and needs nothing
 * from the connection.
 *
 */
public class LDIFConversionServiceImpl extends DefaultConnectorService<LDAPConfiguration, LDAPConnection>
    implements LDIFConversionService {

  private static final Logger logger = LoggerFactory.getLogger(LDIFConversionServiceImpl.class);

  public LDIFConversionServiceImpl(LDAPConfiguration config, LDAPConnection connection) {
    super(config, connection);
  }

  @Override
  public String ldapEntryToLdif(Map<String, Object> entry) {
    try {
      logger.debug("About to convert LDAP entry {} to LDIF", entry.get(LDAPEntry.DN));
      StringBuilder ldif = new StringBuilder();
      appendLine(ldif, LDAPEntry.DN, entry.get(LDAPEntry.DN));
      for (Map.Entry<String, Object> attribute : entry.entrySet()) {
        if (LDAPEntry.DN.equals(attribute.getKey())) {
          continue;
        }
        // An attribute object (object mode) or a list gives one line per value.
        Object value = attribute.getValue();
        Collection<?> values = value instanceof LDAPEntryAttribute ? ((LDAPEntryAttribute) value).getValues()
            : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
        for (Object singleValue : values) {
          appendLine(ldif, attribute.getKey(), singleValue);
        }
      }
      return ldif.toString();
    } catch (Exception e) {
      logger.warn("Error while executing ldapEntryToLdif operation : {}", e.getMessage());
      throw e;
    }
  }

  /**
   * Appends "name: value", or "name:: base64" for byte arrays and values that are not safe
   * strings. Null values are skipped.
   */
  private static void appendLine(StringBuilder ldif, String name, Object value) {
    if (value == null) {
      return;
    }
    String text = value instanceof byte[] ? null : value.toString();
    if (text != null && isSafe(text)) {
      ldif.append(name).append(": ").append(text).append('\n');
    } else {
      byte[] bytes = text != null ? text.getBytes(StandardCharsets.UTF_8) : (byte[]) value;
      ldif.append(name).append(":: ").append(Base64.getEncoder().encodeToString(bytes)).append('\n');
    }
  }

  /**
   * RFC 2849 SAFE-STRING: no leading space, ':' or '<', no CR, LF, NUL or non-ASCII character.
   * A trailing space is refused as well, since readers would drop it.
   */
  private static boolean isSafe(String text) {
    if (text.isEmpty()) {
      return true;
    }
    char first = text.charAt(0);
    if (first == ' ' || first == ':' || first == '<' || text.charAt(text.length() - 1) == ' ') {
      return false;
    }
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\0' || c == '\n' || c == '\r' || c > 127) {
        return false;
      }
    }
    return true;
  }

}
