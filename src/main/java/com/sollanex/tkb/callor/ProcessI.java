/*
 * Request hooks that CallerI delegates to; as written, both return null, so calls return no data
 * unless a subclass overrides them.
 */
package com.sollanex.tkb.callor;

import Ice.Current;

import java.util.Map;

public class ProcessI {
    public  Map<String,byte[]> callMapBt( Map<String,byte[]> map, Current current) {
        return null;
    }
    public  Map<String, String> CallMapstr( Map<String,String> map,Current current) {
        return null;
    }
}
