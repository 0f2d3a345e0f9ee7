/*
 * Groups the keywords for device commands as public static strings, so callers read a field such
 * as IsOpen rather than repeating the literal text.
 */
package com.jalvizo.percoadminbarrier.ble;

public class BleCommand {

    static public String IsOpen = "isOpen";
    static public String DeleteContact = "del";
    static public String DeleteAllContacts = "delAll";
    static public String ReadNumber = "readNubmer";
    static public String ReadAllLog = "readLog";
    static public String ReadLogTimeDate = "readLogEx";
    static public String CheckPin = "checkPin";
    static public String Next20 = "next20";
    static public String Next = "next";

}
