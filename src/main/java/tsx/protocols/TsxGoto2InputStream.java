package tsx.protocols;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Goto2Packet;
import com.j3d.comm.daisy.level2.L2GotoReleasePacket;
import com.j3d.comm.daisy.level2.L2HeaderId;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import tsx.calibration.TsxData;
import tsx.control.GotoSpeedEnum;
import tsx.control.TsxMetricControlValue;
import tsx.control.TsxMotorValue;

/**
 * Collects changed motor and metric control values and sends them as goto
 * and goto-release packets; active items are refreshed periodically.
 */
public final class TsxGoto2InputStream
        extends Observable
        implements Observer, Runnable {

  // class constats
  public static final int DEFAULT_KEEPALIVE_RATE = 500; // millis
  /**
   * The timer wakes the update thread every 30 ms. Nothing is sent between wakeups, so keep-alive
   * timing has 30 ms granularity.
   */
  public final static int MAX_REFRESH_RATE = 30; // millis
  //
  // hierarchical structure of packets...
  private static final int MAX_SEND_SIZE = 64;
  //
  private static final int OVERHEAD_LEVEL1 = 6;
  private static final int OVERHEAD_GOTO = 2;
  private static final int OVERHEAD_RELEASE = 1; // 1 for ID

  private static final int BYTES_PER_GOTO_ITEM = 4;

  private static final int BYTES_PER_RELEASE = 3;
  //
  private static final int RELEASE_SIZE = OVERHEAD_LEVEL1 + OVERHEAD_RELEASE + BYTES_PER_RELEASE;
  //
  private static final int MAX_MOTOR_COUNT = 14;

  // indices into the release masks
  private static final int RELEASE_IDX_INPUT = 0;
  private static final int RELEASE_IDX_DIRECT = 1;
  private static final int RELEASE_IDX_TWEAK = 2;
  /**
   * Default manager; setPacketManager replaces it.
   */
  private PacketManager packetManager = new PacketManager();
  // which keepalive-cycle time to use
  private int keepAliveRate;
  private Thread updateThread;
  private boolean paused = false;
  // all items to keep alive
  private final Queue<Object> keepAliveItems = new ConcurrentLinkedQueue<>();
  // all items changed
  private final Queue<Object> changedItems = new ConcurrentLinkedQueue<>();
  // Timed stuff
  private Timer refresh;

  /**
   * Uses the default keep-alive rate.
   */
  public TsxGoto2InputStream() {
    this(DEFAULT_KEEPALIVE_RATE);
  }

  public TsxGoto2InputStream(int keepAliveRate) {
    super();
    setKeepAliveRate(keepAliveRate);
  }

  public void updateMotors(Queue updateList) {
    for (Object o : updateList) {
      // Routed through update, so objects that are not values are ignored and queued duplicates
      // are skipped.
      this.update(null, o);
    }
  }

  public void start() {
    // start is a no-op while a thread reference exists.
    if (updateThread == null) {
      updateThread = new Thread(this);
      updateThread.setName(getName() + " Update");
      updateThread.start();
      // A thread that ended on a failed send left its timer running; it is replaced here.
      if (refresh != null) {
        refresh.cancel();
      }
      refresh = new Timer(getName() + " WakeUp");
      refresh.schedule(new RefreshTimerTask(this), MAX_REFRESH_RATE, MAX_REFRESH_RATE);
    }
  }

  public void stop() {
    if (updateThread != null) {
      // Clearing the field also ends the run loop. The interrupt makes a pending wait throw.
      updateThread.interrupt();
      updateThread = null;
    }
    if (refresh != null) {
      refresh.cancel();
      refresh.purge();
      refresh = null;
    }
    // Release all active items
    for (;;) {
      // Sends one release for the active keep-alive items, only if connected. Send errors are
      // ignored.
      if (packetManager.isConnected()) {
        L1Packet packet = createReleaseActiveItemsPacket(keepAliveItems);
        try {
          packetManager.sendPacket(packet);
        } catch (IOException ioExcpt) {
        }
      }
      break;
    } // end for
  } // end stop()

  public void pause() {
    paused = true;
  }

  public void unpause() {
    paused = false;
  }

  public void clearQueue() {
    changedItems.clear();
  }

  public boolean isRunning() {
    if (updateThread == null) {
      return false;
    }
    return updateThread.isAlive();
  }

  public String getName() {
    return TsxData.SPC_MODEL_7000 + " stream 2";
  }

  public PacketManager getPacketManager() {
    return packetManager;
  }

  public void setPacketManager(PacketManager packetManager) {
    this.packetManager = packetManager;
  }

  public Queue<Object> getKeepAliveItems() {
    return keepAliveItems;
  }

  public void setKeepAliveItems(Queue<Object> keepAliveItems) {
    // The caller's queue is copied, not kept.
    this.keepAliveItems.clear();
    this.keepAliveItems.addAll(keepAliveItems);
  }

  public int getKeepAliveRate() {
    return keepAliveRate;
  }

  public void setKeepAliveRate(int keepAliveRate) {
    this.keepAliveRate = keepAliveRate;
  }

  private synchronized Queue<L1Packet> createKeepAlivePackets() {
    // with possible help of one or more goto packets
    Queue<L1Packet> result = new ConcurrentLinkedQueue<>();
    Queue<Object> temp = new ConcurrentLinkedQueue<>();
    // createGotoPacket polls items out of its queue, so a snapshot is taken first. Items that did
    // not fit stay at the head, and the polled ones are re-added after them, so the next cycle
    // starts with the leftovers.
    temp.addAll(keepAliveItems);
    // First, refresh all active items
    result.offer(createGotoPacket(keepAliveItems));
    // Second, put back the items consumed while building the packet
    for (Object o : temp) {
      if (!keepAliveItems.contains(o)) {
        keepAliveItems.offer(o);
      }
    }
    return result;
  }

  private synchronized Queue<L1Packet> createChangedItemsPackets() {
    // with possible help of one or more goto packets
    Queue<L1Packet> result = new ConcurrentLinkedQueue<>();
    Queue<Object> active = new ConcurrentLinkedQueue<>();
    Queue<Object> inactive = new ConcurrentLinkedQueue<>();
    Object o;
    // First, get all active and inactive stuff from changedItems
    while (!changedItems.isEmpty()) {
      o = changedItems.poll();

      if (o instanceof TsxMotorValue) {
        TsxMotorValue motor = (TsxMotorValue) o;

        if (motor.isActive()) {
          active.offer(o);
        } else {
          inactive.offer(o);
        }
      } else //
      if (o instanceof TsxMetricControlValue) {
        TsxMetricControlValue metric = (TsxMetricControlValue) o;

        if (metric.isMuted() == false) {
          if (metric.isActive()) {
            active.offer(o);
          } else {
            inactive.offer(o);
          }
        }
      }
    }

    result.offer(createGotoPacket(active));
    // A release packet is appended only if the total stays under 64. For example, a 40-byte goto
    // payload gives 46 + 10 = 56, so the release fits.
    if (!inactive.isEmpty() && getOverallPacketSize(result) + RELEASE_SIZE < MAX_SEND_SIZE) {
      result.offer(createGotoReleasePacket(inactive));
    }

    // Both builders poll their queues. Only leftovers remain here: active items past the size
    // limit, and inactive items whose release did not fit. These are retried on the next wakeup.
    for (Object o2 : active) {
      if (!changedItems.contains(o2)) {
        changedItems.offer(o2);
      }
    }
    for (Object o2 : inactive) {
      if (!changedItems.contains(o2)) {
        changedItems.offer(o2);
      }
    }
    return result;
  }

  /*
   * item may be Tsx'Motor or Tsx'MetricControl
   * @param items
   * @return 
   */
  private static synchronized L1Packet createGotoPacket(Queue items) {
    L2Goto2Packet result = new L2Goto2Packet();
    Object o;
    TsxMotorValue motor;
    TsxMetricControlValue metric;
    boolean maxSizeReached = false;

    while (!items.isEmpty()) {
      o = items.poll();

      int par = 0;
      int id = 0;
      int value = 0;
      // Metric values always use GOTO_VELOCITY.
      GotoSpeedEnum mode = GotoSpeedEnum.GOTO_VELOCITY; // default

      if (o instanceof TsxMotorValue) {
        motor = (TsxMotorValue) o;

        if (!motor.isActive()) {
          continue;
        }

        par = motor.getGotoParam();
        id = motor.getGotoId();
        value = motor.getNormalizedValue();
        mode = motor.getMode();
      } else //
      if (o instanceof TsxMetricControlValue) {
        metric = (TsxMetricControlValue) o;

        if (!metric.isActive()) {
          continue;
        }

        if (metric.isMuted()) {
          continue;
        }

        par = metric.getParam();
        id = metric.getGotoId();
        value = metric.getValue();
      } else {
        continue;
      }

      // The loop stops once another item would not fit. Unpolled items stay in the queue.
      maxSizeReached = addItemToGotoPacket(result, par, id, value, mode);
      if (maxSizeReached) {
        break;
      }
    }

    L1Packet l1 = new L1Packet();
    l1.payload = result;
    l1.receiverAddress = DaisyAddress.motorControlSPCAddress();
    return l1;
  }

  private static boolean addItemToGotoPacket(L2Goto2Packet packet, int param, int id, int value, GotoSpeedEnum mode) {
    // retrieve and store originaly pre_increased index
    int index = packet.getNumGoto();
    packet.setNumGoto(index + 1);
    packet.setMotor(index, id, param, value, false, mode == GotoSpeedEnum.GOTO_TIMED);
    return checkGotoPacketSize(packet);
  }

  /*
   * System specific:
   *
   * Check l1packet overall size, not
   * only the motor item list without the header
   *
   * @param packet
   * @return true if next item won't fit
   */
  private static boolean checkGotoPacketSize(L2Goto2Packet packet) {
    boolean result = false;
    // Now adding another GOTO_ITEM would result in a too large packet
    int size = OVERHEAD_LEVEL1 + packet.size() + BYTES_PER_GOTO_ITEM;

    if (MAX_SEND_SIZE < size) {
      result = true;
    }

    return result;
  }

  private int getOverallPacketSize(Queue<L1Packet> packets) {
    int result = 0;

    for (L1Packet l1 : packets) {
      result += l1.payload.size() + OVERHEAD_LEVEL1;
    }

    return result;
  }

  private static synchronized L1Packet createGotoReleasePacket(Queue items) {
    L1Packet result = new L1Packet();
    L2GotoReleasePacket packet = new L2GotoReleasePacket();
    Object o;
    TsxMotorValue motor;
    TsxMetricControlValue metric;
    // Three masks indexed by the RELEASE_IDX constants. The byte casts keep only the low 8 bits.
    int[] release = new int[3];
    release[RELEASE_IDX_INPUT] = 0;
    release[RELEASE_IDX_DIRECT] = 0;
    release[RELEASE_IDX_TWEAK] = 0;


    while (!items.isEmpty()) {
      o = items.poll();

      if (o instanceof TsxMotorValue) {
        motor = (TsxMotorValue) o;

        if (motor.isTweak()) {
          // Priorities are ORed, so priorities 1 and 4 give mask 5.
          release[RELEASE_IDX_TWEAK] |= motor.getPriority();
        } else {
          release[RELEASE_IDX_DIRECT] |= motor.getPriority();
        }
      } else //
      if (o instanceof TsxMetricControlValue) {
        metric = (TsxMetricControlValue) o;
        release[RELEASE_IDX_INPUT] |= metric.getPriority();
      }
    }

    packet.setId(L2HeaderId.HI_GOTO_RELEASE);
    packet.setInput((byte) release[RELEASE_IDX_INPUT]);
    packet.setDirect((byte) release[RELEASE_IDX_DIRECT]);
    packet.setTweak((byte) release[RELEASE_IDX_TWEAK]);
    result.payload = packet;
    result.receiverAddress = DaisyAddress.motorControlSPCAddress();
    return result;
  }

  private static synchronized L1Packet createReleaseActiveItemsPacket(Queue<Object> items) {
    TsxMotorValue motor;
    TsxMetricControlValue metric;
    Queue<Object> release = new ConcurrentLinkedQueue<>();


    // Iterates without removing, so the keep-alive items stay queued.
    for (Object o2 : items) {
      if (o2 instanceof TsxMotorValue) {
        motor = (TsxMotorValue) o2;

        if (motor.isActive()) {
          release.offer(o2);
        }
      } else //
      if (o2 instanceof TsxMetricControlValue) {
        metric = (TsxMetricControlValue) o2;

        if (metric.isActive()) {
          release.offer(o2);
        }
      }
    }
    return createGotoReleasePacket(release);
  }

  @Override
  public void update(Observable arg0, Object arg1) {
    boolean isValue = (arg1 instanceof TsxMotorValue)
            || (arg1 instanceof TsxMetricControlValue);

    if (isValue == false) {
      return; // not a value we handle
    }

    // Makes contains-then-offer atomic against the send block in run, which holds the same lock.
    synchronized (changedItems) {
      if (!changedItems.contains(arg1)) {
        changedItems.offer(arg1);
      }
    }
  }

  @Override
  public void run() {
    long lastSent = 0;

    // Runs while it is the stream's current thread, so an old thread stopped shortly before a
    // new start() ends instead of running on beside the new one.
    while (updateThread == Thread.currentThread() && Thread.currentThread().isInterrupted() == false) {
      try {
        synchronized (this) {
          // RefreshTimerTask notifies this same object. A notify that arrives before the wait is
          // lost, and the next tick wakes the thread.
          this.wait(); // woken up by RefreshTimerTask
        }

        if (packetManager != null && packetManager.isConnected()) {
          long now = System.currentTimeMillis();
          // A rate of 0 or less disables keep-alive. With 500, keep-alive goes out once more than
          // 500 ms have passed since the last one. Changed items are sent only on the other
          // wakeups.
          boolean periodReady = keepAliveRate > 0
                  && now > lastSent + keepAliveRate;

          // While paused, changed items keep accumulating and are sent after unpause.
          if (paused) {
            continue; // send nothing while paused
          }

          if (periodReady) {
            lastSent = now;
            Queue<L1Packet> packets = createKeepAlivePackets();
            while (!packets.isEmpty()) {
              packetManager.sendPacket(packets.poll());
            }
          } else {
            if (!changedItems.isEmpty()) {
              synchronized (changedItems) {
                Queue<L1Packet> packets = createChangedItemsPackets();

                while (!packets.isEmpty()) {
                  packetManager.sendPacket(packets.poll());
                }
              }
            }
          }
        }
      } catch (Exception ex) {
        // Any exception, including a failed send or an interrupted wait, ends the thread, and
        // isRunning then returns false. A thread that stop() already replaced leaves the new one
        // alone.
        if (updateThread == Thread.currentThread()) {
          updateThread.interrupt();
          updateThread = null;
        }
      }
    }
  }

  // Periodically wakes up the update thread
  private final class RefreshTimerTask
          extends TimerTask {

    private Object parent;

    public RefreshTimerTask(Object parent) {
      this.parent = parent;
    }

    @Override
    public void run() {
      // parent is the stream instance passed in by start, the same monitor run waits on.
      Object p = parent;

      synchronized (p) {
        p.notify();
      }
    }
  } // end class TimerTask

} // end class
