package fenvovo.obvaren.ilmenuclient;

import java.util.StringTokenizer;

public final class IPAddressUtil {

    // Address octets.
    //
    public static final byte[] asBytes(String addr)
    {
            // Convert the address to an integer

            int ipInt = parseNumericAddress(addr);
            byte[] ipBytes = null;
            if ( ipInt == 0)
                return null;

            // Split the address into 4 separate byte values

            ipBytes = new byte[4];
            // The most significant octet goes into index 0, in network order.
            ipBytes[3] = (byte) (ipInt & 0x000000FF);
            ipBytes[2] = (byte) ((ipInt >> 8) & 0x000000FF);
            ipBytes[1] = (byte) ((ipInt >> 16) & 0x000000FF);
            ipBytes[0] = (byte) ((ipInt >> 24) & 0x000000FF);

            return ipBytes;
    }

    public static final int parseNumericAddress( String ipaddr)
    {

            // Check the address string length

            int ipInt = 0;

            if ( ipaddr == null || ipaddr.length() < 7 || ipaddr.length() > 15)
                return 0;

            // Check the address string, should be n.n.n.n format

            StringTokenizer token = new StringTokenizer(ipaddr, ".");
            // The tokenizer skips empty parts, so "1..2.3.4" gives four tokens and is accepted.
            if (token.countTokens() != 4)
                return 0;

            while ( token.hasMoreTokens()) {

                // Get the current token and convert to an integer value

                String ipNum = token.nextToken();

                try {
                    // Each octet must be 0 to 255; otherwise the method returns 0.
                    int ipVal = Integer.valueOf(ipNum).intValue();

                    // Validate the current address part

                    if ( ipVal < 0 || ipVal > 255)
                        return 0;

                    // Add to the integer address

                    ipInt = (ipInt << 8) + ipVal;
                }
                catch (NumberFormatException ex) {
                            // Any part that is not a number turns the whole address into 0.
                            return 0;
                }
            }

            // Return the integer IP address
            return ipInt;
    }
}
