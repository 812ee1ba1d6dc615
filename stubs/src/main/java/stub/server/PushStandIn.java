package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push server (the maker's server that commands devices; it is not rebuilt).
 * A plain TCP server on 127.0.0.1 at the push SDK's port (TcpConnectTask.PORT), reached through
 * the push host names that stubs/hosts maps to 127.0.0.1. The wire carries one JSON object a
 * line, with its command in "cmd": 1001 registration {appId, appKey, deviceId, package} from the
 * device (recorded), 1002 push {pushId, type, contextText, url} to the device (send), 1003 read
 * ack {type, pushId} from the device (recorded). All state is in memory.
 *
 * The port is fixed and can be bound once per JVM, while Robolectric loads one copy of this class
 * per sandbox: every copy therefore hands its calls to the copy of the system class loader when
 * that loader can see the class, so all copies share one server and one record.
 */
public final class PushStandIn {

    public static final int PORT = 38517;
    public static final int CMD_REGISTER = 1001;
    public static final int CMD_PUSH_MESSAGE = 1002;
    public static final int CMD_READ = 1003;

    private static ServerSocket server;
    private static final List<Device> devices = new ArrayList<Device>();
    private static final List<String[]> registrations = new ArrayList<String[]>();
    private static final List<int[]> acks = new ArrayList<int[]>();

    private PushStandIn() {
    }

    /** One connection; registration is null until the device registers. */
    private static final class Device {
        final Socket socket;
        volatile String[] registration;

        Device(Socket socket) {
            this.socket = socket;
        }
    }

    /** Listens on 127.0.0.1:PORT once; a port already taken is reported, not thrown. */
    public static void start() {
        if (delegate("start") != NOT_DELEGATED) return;
        synchronized (PushStandIn.class) {
            if (server != null) return;
            try {
                ServerSocket s = new ServerSocket();
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), PORT));
                server = s;
            } catch (IOException e) {
                System.err.println("push stand-in: cannot listen on port " + PORT + ": " + e);
                return;
            }
        }
        final ServerSocket s = server;
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(s);
            }
        }, "push-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /** Closes the server and every connection, and forgets what was recorded. */
    public static void stop() {
        if (delegate("stop") != NOT_DELEGATED) return;
        synchronized (PushStandIn.class) {
            if (server == null) return;
            close(server);
            server = null;
            for (Device d : devices) close(d.socket);
            devices.clear();
            registrations.clear();
            acks.clear();
        }
    }

    /**
     * Sends a push message to every connected device that has registered; returns how many it
     * went to. contextText is the JSON text the app reads (title, content).
     */
    public static int send(int pushId, int type, String contextText, String url) {
        Object r = delegate("send", pushId, type, contextText, url);
        if (r != NOT_DELEGATED) return (Integer) r;
        String line;
        try {
            line = new JSONObject().put("cmd", CMD_PUSH_MESSAGE).put("pushId", pushId).put("type", type)
                    .put("contextText", contextText).put("url", url).toString() + "\n";
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        int sent = 0;
        for (Device d : snapshot()) {
            if (d.registration == null) continue;
            try {
                OutputStream out = d.socket.getOutputStream();
                synchronized (d) {
                    out.write(line.getBytes("UTF-8"));
                    out.flush();
                }
                sent++;
            } catch (IOException e) {
                close(d.socket);
            }
        }
        return sent;
    }

    /** The registrations received, oldest first: {appId, appKey, deviceId, package}. */
    @SuppressWarnings("unchecked")
    public static List<String[]> registrations() {
        Object r = delegate("registrations");
        if (r != NOT_DELEGATED) return (List<String[]>) r;
        synchronized (PushStandIn.class) {
            return new ArrayList<String[]>(registrations);
        }
    }

    /** The read acks received, oldest first: {type, pushId}. */
    @SuppressWarnings("unchecked")
    public static List<int[]> readAcks() {
        Object r = delegate("readAcks");
        if (r != NOT_DELEGATED) return (List<int[]>) r;
        synchronized (PushStandIn.class) {
            return new ArrayList<int[]>(acks);
        }
    }

    private static synchronized List<Device> snapshot() {
        return new ArrayList<Device>(devices);
    }

    private static void acceptLoop(ServerSocket s) {
        while (!s.isClosed()) {
            final Device d;
            try {
                d = new Device(s.accept());
            } catch (IOException e) {
                return;
            }
            synchronized (PushStandIn.class) {
                devices.add(d);
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(d);
                }
            }, "push-stand-in-device");
            t.setDaemon(true);
            t.start();
        }
    }

    private static void serve(Device d) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(d.socket.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject m;
                try {
                    m = new JSONObject(line);
                } catch (JSONException e) {
                    continue;
                }
                int cmd = m.optInt("cmd");
                synchronized (PushStandIn.class) {
                    if (cmd == CMD_REGISTER) {
                        d.registration = new String[] {m.optString("appId"), m.optString("appKey"),
                                m.optString("deviceId"), m.optString("package")};
                        registrations.add(d.registration);
                    } else if (cmd == CMD_READ && d.registration != null) {
                        acks.add(new int[] {m.optInt("type"), m.optInt("pushId")});
                    }
                }
            }
        } catch (IOException e) {
            // connection gone
        } finally {
            close(d.socket);
            synchronized (PushStandIn.class) {
                devices.remove(d);
            }
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private static final Object NOT_DELEGATED = new Object();

    /** Calls the system class loader's copy of this class, or returns NOT_DELEGATED in that copy. */
    private static Object delegate(String method, Object... args) {
        Class<?> owner;
        try {
            owner = Class.forName(PushStandIn.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return NOT_DELEGATED;
        }
        if (owner == PushStandIn.class) return NOT_DELEGATED;
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] instanceof Integer ? int.class : String.class;
        }
        try {
            return owner.getMethod(method, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
