/*
 * Takes the service's proxy and clears the field before closing it, so the service no longer
 * offers a proxy being shut down; a second run finds null and does nothing.
 */
package tasks;

import com.belnono.tunnel.service.InjectorService;

import proxy.ProxyServer;

// Closes the injector's proxy off the UI thread
public class InjectorShutdownTask implements Runnable {

    private final InjectorService service;

    public InjectorShutdownTask(InjectorService service) {
        this.service = service;
    }

    @Override
    public void run() {
        ProxyServer proxyServer = service.proxyServer;
        service.proxyServer = null;
        if (proxyServer != null) {
            proxyServer.close();
        }
    }
}
