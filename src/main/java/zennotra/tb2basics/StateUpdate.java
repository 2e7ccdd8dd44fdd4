package zennotra.tb2basics;

import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.cola.CoLaInstruction;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the CoLa parameters of one SIP. Each parameter is registered with its type (0 int,
 * 1 float, 2 String, 3 boolean, 4 other); those on the update list are queried once each poll
 * period, and the observers get the bare lower-case mnemonic when its first reading comes (also
 * the first after a lost connection) or its value changes.
 * setParam sends "[%MNEMO value]" at once, the next query brings the value back.
 */
public class StateUpdate extends Observable {

    private static final int DEFAULT_PERIOD = 5000;

    private final String ip;
    private final Map<String, Integer> types = new ConcurrentHashMap<>();
    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Set<String> read = ConcurrentHashMap.newKeySet();
    private final List<String> updateList = new CopyOnWriteArrayList<>();
    private final BlockingDeque<String> orders = new LinkedBlockingDeque<>();
    private volatile int period = DEFAULT_PERIOD;
    private volatile boolean connected = false;
    private Thread thread;

    public StateUpdate(String ip) {
        this.ip = ip;
    }

    public void addParameter(String mnemo, int type) {
        types.put(mnemo.toLowerCase(), type);
    }

    /** The value stands for the parameter until the SIP's first answer. */
    public void addParameter(String mnemo, int type, Object value) {
        addParameter(mnemo, type);
        if (value != null)
            values.putIfAbsent(mnemo.toLowerCase(), value);
    }

    /** The mnemonic bare ("csn") or as its query ("[?csn]"). */
    public void addToUpdate(String mnemo) {
        String name = mnemo.startsWith("[?") && mnemo.endsWith("]") ? mnemo.substring(2, mnemo.length() - 1) : mnemo;
        if (!updateList.contains(name.toLowerCase()))
            updateList.add(name.toLowerCase());
    }

    public void removeFromUpdate(String mnemo) {
        updateList.remove(mnemo.toLowerCase());
    }

    /**
     * @return the last value read (before the first answer the value registered with the
     *         parameter), else null
     */
    public Object getParam(String mnemo) {
        return values.get(mnemo.toLowerCase());
    }

    /**
     * @return the value as int, 0 while none was read
     */
    public int getIntParam(String mnemo) {
        Object val = getParam(mnemo);
        return val instanceof Number ? ((Number) val).intValue() : 0;
    }

    public String getStringParam(String mnemo) {
        Object val = getParam(mnemo);
        return val == null ? null : String.valueOf(val);
    }

    public boolean isConnected() {
        return connected;
    }

    public void setParam(String mnemo, Object value) {
        if (value instanceof Boolean)
            value = ((Boolean) value) ? 1 : 0;
        orders.add("[%" + mnemo.toUpperCase() + " " + value + "]");
    }

    public void startStateUpdate() {
        startStateUpdate(DEFAULT_PERIOD);
    }

    /** Polls every period ms; a running update takes the new period from its next poll on. */
    public synchronized void startStateUpdate(int period) {
        this.period = period;
        if (thread != null)
            return;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        }, "StateUpdate " + ip);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void quit() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    private void poll() {
        CoLaConnection cola = null;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                if (cola == null) {
                    cola = new CoLaConnection(ip);
                    if (!cola.connect())
                        cola = null;
                }
                connected = cola != null;
                if (cola != null) {
                    try {
                        for (String order = orders.poll(); order != null; order = orders.poll()) {
                            cola.sendOrder(order);
                            cola.readAnswer();
                        }
                        for (String mnemo : updateList)
                            query(cola, mnemo);
                    } catch (IOException e) {
                        cola.disconnect();
                        cola = null;
                        connected = false;
                        // after a reconnect every reading counts as a first one again
                        read.clear();
                        setChanged();
                        notifyObservers("connection");
                    }
                }
                // a new order cuts the wait short
                String order = orders.pollFirst(period, TimeUnit.MILLISECONDS);
                if (order != null)
                    orders.putFirst(order);
            }
        } catch (InterruptedException e) {
            // quit() was called
        }
        if (cola != null)
            cola.disconnect();
        connected = false;
    }

    private void query(CoLaConnection cola, String mnemo) throws IOException {
        cola.sendOrder("[?" + mnemo.toUpperCase() + "]");
        CoLaInstruction answer = cola.readAnswer();
        if (answer == null || answer.param == null)
            return;
        Object val = parse(answer.param.trim(), types.getOrDefault(mnemo, ParameterDefinition.TYPE_OBJECT));
        if (val == null)
            return;
        Object old = values.put(mnemo, val);
        if (!read.add(mnemo) && val.equals(old))
            return;
        setChanged();
        notifyObservers(mnemo);
    }

    private static Object parse(String text, int type) {
        try {
            switch (type) {
                case ParameterDefinition.TYPE_INT: return Integer.decode(text);
                case ParameterDefinition.TYPE_DOUBLE: return Float.valueOf(text);
                case ParameterDefinition.TYPE_STRING: return text.length() > 1 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
                case ParameterDefinition.TYPE_BOOL: return "1".equals(text) || "true".equalsIgnoreCase(text);
                default: return text;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
