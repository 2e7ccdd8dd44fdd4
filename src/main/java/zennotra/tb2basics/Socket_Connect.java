/*
 * connect opens the connection and starts a daemon thread that owns it. That thread takes one
 * order from the queue, writes it and waits for its answer before taking the next. The field cola
 * marks the live connection, and the thread loops only while cola is still the connection it was
 * started with. Orders still in the queue after disconnect stay there for the thread of the next
 * connect.
 */
package zennotra.tb2basics;

import com.j3d.comm.cola.CoLaConnection;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * CoLa connection to one SIP that sends the orders put into its queue one after the other from
 * its own thread and reads each answer. A failed send closes the connection.
 */
public class Socket_Connect {
    private final String ip;
    private final BlockingQueue<Instruction> orders = new LinkedBlockingQueue<>();
    private volatile CoLaConnection cola;
    private Thread thread;

    public Socket_Connect(String ip) {
        this.ip = ip;
    }

    /**
     * Returns true at once while a connection is open. A failed connect sets no connection and
     * starts no thread.
     */
    public synchronized boolean connect() {
        if (cola != null)
            return true;
        CoLaConnection c = new CoLaConnection(ip);
        if (!c.connect())
            return false;
        cola = c;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                send(c);
            }
        }, "Socket_Connect " + ip);
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    public synchronized void disconnect() {
        if (thread != null)
            thread.interrupt();
        thread = null;
        close();
    }

    public boolean isConnected() {
        return cola != null;
    }

    public void putOrder(Instruction order) throws InterruptedException {
        orders.put(order);
    }

    private void send(CoLaConnection c) {
        try {
            // The check is by identity, so a thread that outlives a disconnect stops rather than
            // carrying on once a later connect has set a new connection.
            while (cola == c) {
                Instruction order = orders.take();
                c.sendOrder(order.toString());
                c.readAnswer();
            }
        } catch (InterruptedException | IOException e) {
            // Closes only if the connection is still its own, so a stale thread's error never
            // closes a newer connection.
            if (cola == c)
                close();
        }
    }

    private synchronized void close() {
        if (cola != null)
            cola.disconnect();
        cola = null;
    }
}
