/*
 * Stand-in for the big-data log server (it can't be had here): a Thrift LogService on
 * 127.0.0.1:9900 (framed transport, binary protocol). getConf answers the client's token with a
 * gzip + Kryo AppConf built from stubs/log-rules.properties, or an empty answer when the client
 * already has that version; sendLog decodes each LogData and keeps it in received. Run by the
 * start command and the tests.
 */
package com.selnolix.tvmall.stubs;

import com.pelvara.common.beans.LogData;
import com.pelvara.common.logservice.AppConf;
import com.pelvara.common.logservice.LogConf;
import com.pelvara.common.logservice.LogService;
import com.pelvara.util.GzipBytes;
import com.pelvara.util.KryoUtil;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class LogServer implements LogService.Iface {

    public static final int PORT = 9900;
    private static TServer running;

    /** Every log the server took, in order. */
    public static final List<LogData> received = new ArrayList<>();
    /** The tokens getConf was asked for. */
    public static final List<String> tokens = new ArrayList<>();

    private final Properties rules = new Properties();

    private LogServer(File file) throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            rules.load(in);
        }
    }

    public static synchronized void start() throws IOException, TTransportException {
        if (running != null) {
            return;
        }
        LogServer handler = new LogServer(new File(System.getProperty("stubs.dir", "stubs"), "log-rules.properties"));
        TServerSocket socket = new TServerSocket(new InetSocketAddress("127.0.0.1", PORT));
        running = new TSimpleServer(new TServer.Args(socket)
                .processor(new LogService.Processor<>(handler))
                .transportFactory(new TFramedTransport.Factory())
                .protocolFactory(new TBinaryProtocol.Factory()));
        Thread thread = new Thread(running::serve, "log-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public ByteBuffer getConf(String appToken, int cVersion, String extra, int flag) {
        synchronized (tokens) {
            tokens.add(appToken);
        }
        int version = Integer.parseInt(rules.getProperty("version"));
        if (cVersion == version) {
            return ByteBuffer.allocate(0);
        }
        Map<String, LogConf> logs = new HashMap<>();
        for (String key : rules.stringPropertyNames()) {
            if (key.startsWith("log.")) {
                String[] parts = rules.getProperty(key).split("\\|", 2);
                String[] numbers = parts[0].split(",");
                LogConf conf = new LogConf();
                conf.setLogStatus(Integer.parseInt(numbers[0]));
                conf.setThreshNum(Integer.parseInt(numbers[1]));
                conf.setThreshTime(Integer.parseInt(numbers[2]));
                conf.setLogDefine(parts[1]);
                logs.put(key.substring(4), conf);
            }
        }
        AppConf conf = new AppConf(appToken, 1, version, Integer.parseInt(rules.getProperty("threshMax")), logs);
        try {
            return ByteBuffer.wrap(GzipBytes.compressToByte(KryoUtil.writeObject(conf)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean sendLog(String topic, int partition, String logName, ByteBuffer data) {
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        try {
            LogData log = (LogData) KryoUtil.readObject(GzipBytes.uncompress(bytes));
            synchronized (received) {
                received.add(log);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
