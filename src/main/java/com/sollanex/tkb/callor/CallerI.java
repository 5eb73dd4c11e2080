/*
 * Ice servant for the CallHandler interface. It forwards the two asynCall operations to a ProcessI
 * hook and echoes maps back in the two getResult operations. Its shutdown operation stops the
 * communicator that serves it.
 */
package com.sollanex.tkb.callor;

import Ice.Current;

import com.sollanex.tkb.Caller.handler._CallHandlerDisp;
import com.sollanex.tkb.Caller.paramMapHolder;

import java.util.Map;

public class CallerI extends _CallHandlerDisp {
    private static final long serialVersionUID = 1L;

    ProcessI processI = null;

    public CallerI(ProcessI processer){
        processI = processer;
    }

    public void shutdown(Current current){
        System.out.println("shutdown the CallHandlerI");
        // Shutting down the communicator releases waitForShutdown in CallerAdpater.setHandler,
        // which then destroys it and exits the process.
        current.adapter.getCommunicator().shutdown();
    }

    @Override
    public Map<String, byte[]> asynCall(Map<String, byte[]> map,
                                        Current current) {
        // The result, even a null one, comes straight from the ProcessI hook.
        return processI.callMapBt(map,current);
    }

    @Override
    public Map<String, String> asynCallAdd(Map<String, String> map,
                                           Current current) {
        return processI.CallMapstr(map,current);
    }

    @Override
    public void getResult1(Map<String,byte[]> map,
                           paramMapHolder result,
                           Current current) {
        // A missing "key" entry decodes an empty array instead of throwing; the bytes are decoded
        // with the platform default charset.
        String str = new String(map.getOrDefault("key", new byte[0]));
        System.out.println("[getReault1]server get the words: " + str );
        // Out parameter: the same input map is sent back to the caller.
        result.value = map;
    }

    @Override
    public Map<String,byte[]> getResult2(Map<String,byte[]> map,
                                         Current current) {
        String str = new String(map.getOrDefault("key", new byte[0]));
        System.out.println("[getReault2]server get the words: " + str );
        return map;
    }



}
