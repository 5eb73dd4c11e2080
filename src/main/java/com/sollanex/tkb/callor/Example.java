/*
 * Runs either as a server exposing UpperProcess on a TCP port or as a command-line client that
 * sends key=value pairs to a proxy and prints the reply. In client mode args[0] is the proxy
 * string, args[1] the operation and the rest the pairs. Each pair is copied into both a String map
 * and a byte map, so any operation can take its input type.
 */
package com.sollanex.tkb.callor;

import Ice.Current;

import com.sollanex.tkb.Caller.handler.CallHandlerPrx;
import com.sollanex.tkb.Caller.paramMapHolder;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * @ClassName: Example
 * @Description: "server PORT" 注册服务; "PROXY OP key=value ..." 调用服务并打印结果
 */
public class Example {
    /**
     * Upper-cases every value in place and returns the same map it was given; byte values go
     * through the platform default charset both ways.
     */
    static class UpperProcess extends ProcessI {
        @Override
        public Map<String, byte[]> callMapBt(Map<String, byte[]> map, Current current) {
            map.replaceAll((k, v) -> new String(v).toUpperCase().getBytes());
            return map;
        }

        @Override
        public Map<String, String> CallMapstr(Map<String, String> map, Current current) {
            map.replaceAll((k, v) -> v.toUpperCase());
            return map;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args[0].equals("server")) {
            System.out.println("CallHandler:tcp -h " + InetAddress.getLocalHost().getHostAddress() + " -p " + args[1]);
            new CallerAdpater("CallerAdapter", "CallHandler", Integer.parseInt(args[1])).setHandler(new UpperProcess());
        }
        // getPrxClient 的通信器不会销毁, 所以用 System.exit 结束
        int status = 0;
        try {
            CallHandlerPrx prx = CallerAdpater.getPrxClient(args[0]);
            Map<String, String> strs = new HashMap<>();
            Map<String, byte[]> bytes = new HashMap<>();
            for (int i = 2; i < args.length; i++) {
                // Limit 2 splits only at the first '=', so "a=b=c" gives key a and value "b=c"; an
                // argument without '=' throws on kv[1], which lands in the catch and exits with
                // status 1.
                String[] kv = args[i].split("=", 2);
                strs.put(kv[0], kv[1]);
                bytes.put(kv[0], kv[1].getBytes());
            }
            // TreeMap prints keys in sorted order; result starts empty, so asynCallAdd and
            // shutdown add nothing through the byte-map path.
            Map<String, String> out = new TreeMap<>();
            paramMapHolder result = new paramMapHolder(new HashMap<>());
            switch (args[1]) {
                case "asynCall": result.value = prx.asynCall(bytes); break;
                case "asynCallAdd": out.putAll(prx.asynCallAdd(strs)); break;
                case "getResult1": prx.getResult1(bytes, result); break;
                case "getResult2": result.value = prx.getResult2(bytes); break;
                case "shutdown": prx.shutdown(); break;
                default: throw new IllegalArgumentException("unknown operation: " + args[1]);
            }
            result.value.forEach((k, v) -> out.put(k, new String(v)));
            out.forEach((k, v) -> System.out.println(k + "=" + v));
        } catch (Exception e) {
            System.err.println(e);
            status = 1;
        }
        System.exit(status);
    }
}
