/*
 * Publishes a CallerI servant over Ice on this host and obtains client proxies to remote
 * CallHandler services. setHandler runs its own communicator, which blocks until it is shut down,
 * and then exits the process. getPrxClient reuses one static communicator that is created on first
 * use. The instance fields are used only by the server side.
 */
package com.sollanex.tkb.callor;

import Ice.Communicator;
import Ice.LocalException;
import Ice.ObjectAdapter;
import Ice.ObjectPrx;
import Ice.Util;

import com.sollanex.tkb.Caller.handler.CallHandlerPrx;
import com.sollanex.tkb.Caller.handler.CallHandlerPrxHelper;

import java.net.InetAddress;

import org.apache.log4j.Logger;

/**
 * @ClassName: CallerAdpater
 * @Description: 注册服务、获得代理
 */
public class CallerAdpater
{
    private static Logger log = Logger.getLogger(CallerAdpater.class.getName());
    /**
     * Process exit code used by setHandler; it is set to 1 when registration fails.
     */
    private static int status = 0;
    /**
     * Client-side communicator reused by getPrxClient calls; it is created on the first call.
     */
    private static Communicator ic = null;

    private String iceadapter;
    private String iceproxy;
    private int port;

    /**
     * @Title: CallerAdpater
     * @Description: 构造函数
     * @param iceadapter
     * @param iceproxy
     * @param port
     */
    public CallerAdpater(String iceadapter, String iceproxy, int port)
    {
        this.iceadapter = iceadapter;
        this.iceproxy = iceproxy;
        this.port = port;
    }

    /**
     * @Title: setHandler
     * @Description: 注册服务
     * @param handlerI 服务处理类
     * @throws Exception
     */
    public void setHandler(ProcessI handlerI) throws Exception
    {
        String[] param = {"T"};
        // This local variable shadows the static field, so the server side never uses the client
        // communicator.
        Communicator ic = null;
        String ip = null;
        try
        {
            InetAddress addrs = InetAddress.getLocalHost();
            ip = addrs.getHostAddress();
            ic = Util.initialize(param);
            // The endpoint binds to the local host address on the given port; for example, port
            // 9000 gives "tcp -h <local address> -p 9000".
            ObjectAdapter adapter = ic.createObjectAdapterWithEndpoints(this.iceadapter, "tcp -h " + ip + " -p " + this.port);
            Ice.Object object = new CallerI(handlerI);
            // The iceproxy string becomes the object identity, which clients place before the
            // endpoint in their proxy string.
            adapter.add(object, Util.stringToIdentity(this.iceproxy));
            adapter.activate();
            // Blocks the calling thread until the communicator is shut down, for example by a
            // remote shutdown call on CallerI.
            ic.waitForShutdown();
        }
        catch (LocalException e)
        {
            log.error("setHandler:" + e);
            status = 1;
            throw new Exception(e);
        }
        catch (Exception e)
        {
            log.error("setHandler:" + e);
            status = 1;
            throw new Exception(e);
        }
        finally
        {
            // ic is still null if initialization itself failed; destroy releases the
            // communicator's connections and threads.
            if (ic != null)
            {
                ic.destroy();
            }
        }
        // Reached only after a normal shutdown; on failure the exception is rethrown before this
        // line.
        System.exit(status);
    }

    /**
     * @Title: getPrxClient
     * @Description: 获取远程获取代理
     * @param url 代理地址
     * @return 远程服务代理
     * @throws Exception
     */
    public static CallHandlerPrx getPrxClient(String url) throws Exception
    {
        String[] args =
                {"t"};
        try
        {
            // Holding the class lock means callers arriving at the same time on first use create
            // only one communicator.
            synchronized (CallerAdpater.class)
            {
                if (ic == null)
                {
                    ic = Util.initialize(args);
                }
            }
            ObjectPrx obj = ic.stringToProxy(url);
            // checkedCast asks the remote object for its type and yields null if it does not
            // implement CallHandler.
            return CallHandlerPrxHelper.checkedCast(obj);
        }
        catch (LocalException e)
        {
            log.error("CallHandlerPrx:" + e);
            throw new Exception(e);
        }
        catch (Exception e)
        {
            log.error("CallHandlerPrx:" + e);
            throw new Exception(e);
        }
    }

}
