/*
 * Picks and keeps the active server connection for a driver across a primary server and optional
 * alternates. configure reads the connection's properties to choose a switch mode and a selection
 * strategy, and builds one TransportChannel per distinct address through the subclass's
 * createChannel; openDefaultChannel then opens the first. On a failure, handleFailure closes the
 * current channel and, unless the mode is none, has selectChannel ask the strategy for another
 * channel that opens; switchChannel makes it current and notifies the subclass. Calls must follow
 * setConfig, configure, then openDefaultChannel, because the later methods use the channels and
 * currentChannel fields those set.
 */
package ObriLia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ClusterSwitcher {
    /**
     * Subclass hook called once per distinct server address during configure; the returned
     * endpoint is wrapped in a TransportChannel.
     */
    protected abstract Endpoint createChannel(String host, int port);

    /**
     * Subclass hook run after each change of current channel; old is null when the default channel
     * opens on the first try.
     */
    protected abstract void onChannelSwitched(ClusterListener listener, Endpoint old, Endpoint current);

    protected DriverConnection config;

    protected ClusterListener listener;

    /**
     * Set by configure: index 0 is the primary server from host/server and port, followed by the
     * non-duplicate alternates in parse order.
     */
    private TransportChannel[] channels;

    /**
     * Null until openDefaultChannel runs; handleFailure, onCommit and switchChannel dereference
     * it, so they need that call first.
     */
    private TransportChannel currentChannel;

    private String switchMode;

    private SwitchStrategy switchStrategy;

    private boolean replication;

    private int masterSize;

    public void setConfig(DriverConnection config) {
        this.config = config;
    }

    /**
     * Unrecognised or empty values fall back instead of failing: mode failover, strategy sequence,
     * replication false, master size 1. Of these settings, only the server/host and port are
     * required.
     */
    public void configure() throws Exception {
        String switchModeStr = this.config.getProperty("SwitchMode");
        if (PlatformUtils.equalsIgnoreCase(switchModeStr, "none")) {
            switchMode = "none";
        } else if (PlatformUtils.equalsIgnoreCase(switchModeStr, "failover")) {
            switchMode = "failover";
        } else if (PlatformUtils.equalsIgnoreCase(switchModeStr, "loadBalance")) {
            switchMode = "loadBalance";
        } else {
            // 配置为空或者不匹配时，使用failover
            switchMode = "failover";
        }
        String switchStrategyStr = this.config.getProperty("SwitchStrategy");
        if (PlatformUtils.equalsIgnoreCase(switchStrategyStr, "sequence")) {
            switchStrategy = new SequenceStrategy();
        } else if (PlatformUtils.equalsIgnoreCase(switchStrategyStr, "random")) {
            switchStrategy = new RandomStrategy();
        } else if (PlatformUtils.equalsIgnoreCase(switchStrategyStr, "bestResponse")) {
            switchStrategy = new BestResponseStrategy();
        } else {
            // 配置为空或者不匹配时，使用sequence
            switchStrategy = new SequenceStrategy();
        }
        String replicationStr = this.config.getProperty("Replication");
        if (PlatformUtils.equalsIgnoreCase(replicationStr, "true")) {
            replication = true;
        } else if (PlatformUtils.equalsIgnoreCase(replicationStr, "false")) {
            replication = false;
        } else {
            // 配置为空或者不匹配时，使用false
            replication = false;
        }
        String masterSizeStr = this.config.getProperty("MasterSize");
        try {
            masterSize = PlatformUtils.toInt(masterSizeStr, 1);
        } catch (Exception e) {
            // 配置为空或者不合法时使用默认值1
            masterSize = 1;
        }
        // 下面是基本的server和port
        String server = null;
        String host = this.config.getProperty("host");
        // When both are set, server overrides host.
        if (!PlatformUtils.isEmpty(host)) server = host;
        String serverStr = this.config.getProperty("server");
        if (!PlatformUtils.isEmpty(serverStr)) server = serverStr;
        if (PlatformUtils.isEmpty(server)) {
            throw new Exception("The server/host setting cannot be null");
        }
        String portStr = this.config.getProperty("port");
        if (PlatformUtils.isEmpty(portStr)) {
            throw new Exception("The port setting cannot be null");
        }
        // A result of -1 or any other negative value is rejected below; zero passes the check.
        int port = PlatformUtils.toInt(portStr, -1);
        if (port < 0) {
            throw new Exception(PlatformUtils.format("The port setting '{0}' is invalid.", new String[]{portStr}));
        }
        // 获取多服务器配置
        List<ServerAddress> serverList = new ArrayList<ServerAddress>();
        serverList.add(new ServerAddress(server, port));
        // 更多冗余服务器
        String alternateServers = this.config.getProperty("AlternateServers");
        if (!PlatformUtils.isEmpty(alternateServers)) {
            // The primary port is handed to the parser together with the list.
            AlternateServerParser alternateServerParser = new AlternateServerParser(alternateServers, port);
            alternateServerParser.parse();
            ServerAddress[] serverAddrs = alternateServerParser.getServers();
            for (int i = 0; i < serverAddrs.length; i++) {
                ServerAddress serverAddr = serverAddrs[i];
                boolean dup = false;
                // Drops an alternate whose host matches case-insensitively and whose port is equal
                // to an address already kept; with primary A:1 and alternates a:1 and b:1, the
                // list becomes A:1, b:1.
                for (int j = 0; j < serverList.size(); j++) {
                    ServerAddress server2 = serverList.get(j);
                    if (PlatformUtils.equalsIgnoreCase(serverAddr.host, server2.host) && serverAddr.port == server2.port) {
                        dup = true;
                        break;
                    }
                }
                if (!dup) {
                    serverList.add(serverAddr);
                }
            }
        }
        TransportChannel[] transportChannels = new TransportChannel[serverList.size()];
        for (int i = 0; i < serverList.size(); i++) {
            transportChannels[i] = new TransportChannel(createChannel(serverList.get(i).host, serverList.get(i).port));
        }
        channels = transportChannels;
    }

    public void setListener(ClusterListener listener) {
        this.listener = listener;
    }

    /**
     * The strategy records the failure in every mode. In none mode the exception is rethrown.
     * Otherwise the current channel is closed, with a close failure only logged, and a newly
     * selected and opened channel replaces it, so a successful switch returns normally.
     */
    public void handleFailure(Exception e, String methodName) throws Exception {
        switchStrategy.recordFailure(e);
        TransportChannel ch = currentChannel;
        if (!PlatformUtils.equalsIgnoreCase(switchMode, "none")) {
            // 关闭当前的channel，如果关闭失败，忽略逻辑继续执行
            try {
                ch.close();
            } catch (Exception e1) {
                config.log(PlatformUtils.format("Failed to close current channel, error message: {0}", new String[]{PlatformUtils.getMessage(e1)}), 3);
            }
            // 如果抛出异常，则尝试标准的故障转移或者是集群方式的故障转移
            config.log(PlatformUtils.format("Failed to execute method {0}, trying to do failover switch, error message: {1}", new String[]{methodName, PlatformUtils.getMessage(e)}), 1);
            // 如果没有抛出异常则选择一个连接继续执行
            switchChannel(selectChannel(currentChannel));
        } else {
            // 如果是none模式，则仍然抛出异常
            throw e;
        }
    }

    /**
     * In the other two modes nothing happens. Reselection goes through selectChannel, so a pick
     * that fails to open is closed and another is tried, and the switch notifies the listener.
     */
    public void onCommit() throws Exception {
        // 如果是负载均衡，在每次提交事务后重新选择一个连接
        if (PlatformUtils.equalsIgnoreCase(switchMode, "loadBalance")) {
            config.log("Commit successfully, trying to do load balancing switch", 1);
            switchChannel(selectChannel(currentChannel));
        }
    }

    /**
     * Retries recursively until a selected channel opens. Once every channel's last open has
     * failed, that failure is thrown.
     */
    private TransportChannel selectChannel(TransportChannel ch) throws Exception {
        // The strategy chooses from all channels given the previous one; on a retry, the channel
        // that just failed to open is passed in.
        ch = switchStrategy.select(channels, ch);
        // If the selected channel cannot be opened, close it and select another
        if (ch.needsOpen()) {
            try {
                ch.open();
            } catch (Exception e) {
            	config.log("Failed to open the selected transport channel, try to select another", 3);
                try {
                    ch.close();
                } catch (Exception e1) {
                    config.log(PlatformUtils.format("Failed to close the selected channel, error message: {0}", new String[]{PlatformUtils.getMessage(e1)}), 3);
                }
                // The test is whether getResponseNanos is Long.MAX_VALUE on every channel; if any
                // is lower, selection recurses from the channel that just failed.
                if (Arrays.stream(channels).allMatch(c -> c.getResponseNanos() == Long.MAX_VALUE)) {
                    throw e;
                }
                ch = selectChannel(ch);
            }
        }
        return ch;
    }

    public TransportChannel[] getChannels() {
        return channels;
    }

    public TransportChannel getCurrentChannel() {
        return currentChannel;
    }

    /**
     * Channel 0 is the primary. If opening it fails, a FailoverException or
     * ConnectionLostException in the cause chain goes to handleFailure, which in none mode
     * rethrows that cause; any other failure is rethrown unchanged. Whichever channel is current
     * afterwards is activated.
     */
    public void openDefaultChannel() throws Exception {
        // Default channel is the first channel
        currentChannel = channels[0];

        // Try to open the default channel
        try {
            currentChannel.open();
            onChannelSwitched(listener, null, currentChannel.getEndpoint());
        } catch (Exception e) {
            log(3, "[Cluster] ", "Failed to open the default transport channel");
            // Connection failure
            Exception switchable = findSwitchableCause(e);
            if (switchable == null) {
                throw e;
            }
            handleFailure(switchable, "initDefaultChannel");
        }

        currentChannel.activate();
    }

    /**
     * Opens and closes nothing; the channels this class passes in come from selectChannel.
     */
    public void switchChannel(TransportChannel newChannel) {
        Endpoint old = currentChannel.getEndpoint();
        currentChannel = newChannel;
        onChannelSwitched(listener, old, newChannel.getEndpoint());
    }

    /**
     * Checks ex itself first, then each getCause in turn, and returns the first FailoverException
     * or ConnectionLostException, or null when the chain holds neither.
     */
    public Exception findSwitchableCause(Exception ex) {
        Exception switchable = null;
        Throwable cause = ex;
        while (cause != null) {
            if (cause instanceof FailoverException || cause instanceof ConnectionLostException) {
                switchable = (Exception) cause;
                break;
            }
            cause = cause.getCause();
        }
        return switchable;
    }

    /**
     * Only open channels are shut down; a failing shutdown is logged and the loop carries on with
     * the rest.
     */
    public void closeChannels() {
        TransportChannel[] cs = channels;
        for (int i = 0; i < cs.length; i++) {
            TransportChannel ch = cs[i];
            if (ch.isOpen()) {
                try {
                    ch.shutdown();
                } catch (Exception e1) {
                    log(3, "[Cluster] ", "Failed to close this transport channel");
                }
            }
        }
    }

    /**
     * Messages are dropped when the connection has no logger.
     */
    private void log(int level, String generatedId, String message) {
        if (config.getLogger() != null) {
            config.getLogger().log(level, generatedId, message);
        }
    }

    /**
     * Returns the comma-separated parts of the named property, or an empty array when the property
     * is empty.
     */
    private String[] readServerList(DriverConnection config, String name) {
        String s = config.getProperty(name);
        if (!PlatformUtils.isEmpty(s)) {
            return PlatformUtils.split(s, ",");
        }
        return new String[0];
    }
}
