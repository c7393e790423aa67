/*
 * Converts Active Directory binary objectGUID and objectSid values into readable strings, and
 * turns a dashed GUID back into the escaped byte form that LDAP filters need. The GUID helpers
 * form a round trip: parseGUID reads bytes into text, while convertMSGUIDToHexFormat and
 * replaceGUIDWithADCompliantArray restore the stored byte order.
 */
package cz.evtelor.connectors.ldap.internal.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ActiveDirectoryUUIDByteParser
{

    private ActiveDirectoryUUIDByteParser() {

    }

    /**
     * Needs at least 16 bytes. The first three groups are read in reverse byte order and the last
     * eight bytes in order; for example, bytes 01 02 03 04 at the start give "04030201-".
     */
    public static String parseGUID(final byte[] objectGUID) {

        StringBuilder displayStr = new StringBuilder();

        displayStr.append(prependZeroPadding(objectGUID[3] & 0xFF));
        displayStr.append(prependZeroPadding(objectGUID[2] & 0xFF));
        displayStr.append(prependZeroPadding(objectGUID[1] & 0xFF));
        displayStr.append(prependZeroPadding(objectGUID[0] & 0xFF)).append("-");
        displayStr.append(prependZeroPadding(objectGUID[5] & 0xFF));
        displayStr.append(prependZeroPadding(objectGUID[4] & 0xFF)).append("-");
        displayStr.append(prependZeroPadding(objectGUID[7] & 0xFF));
        displayStr.append(prependZeroPadding(objectGUID[6] & 0xFF)).append("-");
        displayStr.append(prependZeroPadding(objectGUID[8] & 0xFF));
        displayStr.append(prependZeroPadding(objectGUID[9] & 0xFF)).append("-");
        displayStr.append(prependZeroPadding(objectGUID[10] & 0xFF));
        displayStr.append(prependZeroPadding(objectGUID[11] & 0xFF));
        displayStr.append(prependZeroPadding(objectGUID[12] & 0xFF));
        displayStr.append(prependZeroPadding(objectGUID[13] & 0xFF));
        displayStr.append(prependZeroPadding(objectGUID[14] & 0xFF));
        displayStr.append(prependZeroPadding(objectGUID[15] & 0xFF));

        return displayStr.toString();

    }

    public static String parseSID(final byte[] objectSid) {

        StringBuilder strSID = new StringBuilder("S-");

        // get version
        final int revision = objectSid[0];
        strSID.append(revision);

        //next byte is the count of sub authorities
        final int countSubAuths = objectSid[1] & 0xFF;

        //get the authority
        long authority = 0;
        // Bytes 2 to 7 form a 48-bit big-endian value: byte 2 is shifted by 40 bits and byte 7 by
        // 0.
        for (int i = 2; i <= 7; i++) {
            authority |= (long) (objectSid[i] & 0xFF) << 8 * (7 - i);
        }
        strSID.append("-");
        strSID.append(authority);

        //iterate all the sub auths
        int offset = 8;
        int size = 4; //4 bytes for each sub auth
        // Each sub-authority is 4 bytes, little-endian, so the array needs 8 + 4 * count bytes; a
        // count of 2 reads bytes 8 to 15.
        for (int j = 0; j < countSubAuths; j++) {
            long subAuthority = 0;
            for (int k = 0; k < size; k++) {
                subAuthority |= (long) (objectSid[offset + k] & 0xFF) << 8 * k;
            }

            strSID.append("-");
            strSID.append(subAuthority);

            offset += size;
        }

        return strSID.toString();
    }

    /**
     * Pads a byte value from 0 to 255 to two lowercase hex digits: 10 gives "0a" and 171 gives
     * "ab".
     */
    private static String prependZeroPadding(final int value) {
        if (value <= 0xF) {
            return ("0" + Integer.toHexString(value));
        }
        else {
            return Integer.toHexString(value);
        }
    }

    /**
     * Converts a GUID string into the escaped byte sequence form usable in an LDAP filter
     */
    public static String replaceGUIDWithADCompliantArray(final String objectGUID) {

        String characterSequence = convertMSGUIDToHexFormat(objectGUID);

        // The \G lookbehind splits after every two characters, so "0102" becomes ["01", "02"],
        // joined as "\01\02".
        String[] split = characterSequence.split("(?<=\\G.{2})");
        characterSequence = "\\" + String.join("\\", split);

        return characterSequence;
    }

    /**
     * Expects 32 hex digits once the dashes are removed. It swaps bytes inside the first three
     * groups, so "04030201-0605-0807-090a-..." becomes "0102030405060708090a...". The case of the
     * hex letters is kept.
     */
    public static String convertMSGUIDToHexFormat(String guid) {
        guid = guid.replace("-", "");
        guid = guid.replaceAll("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5");
        guid = guid.replaceAll("(.{2})(.{2})(.{2})(.{2}).(.{2})(.{2}).(.{2})(.{2})(.{18})", "$4$3$2$1-$6$5-$8$7$9");
        return guid.replace("-", "");
    }

    /**
     * Replaces the last GUID found in the filter with its escaped byte sequence form
     */
    public static String replaceFilterGUID(String filter) {
        // Matches a dashed GUID with 8-4-4-4-12 hex digits; the loop keeps only the last match.
        String regex = "[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}";
        String guid = "";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(filter);
        while (matcher.find()) {
            guid = matcher.group();
        }
        if (guid.isEmpty()) {
            return filter;
        }
        // For example, "(objectGUID=04030201-0605-0807-090a-0b0c0d0e0f10)" becomes
        // "(objectGUID=\01\02\03\04\05\06\07\08\09\0a\0b\0c\0d\0e\0f\10)". String.replace changes
        // every occurrence of that GUID.
        return filter.replace(guid, replaceGUIDWithADCompliantArray(guid));
    }

}
