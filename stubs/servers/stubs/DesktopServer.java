package stubs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the desktop program that the phone app remote-controls, which can't be had here.
 * It does the desktop's side of the line protocol: it prints and keeps every command line, tells
 * the app its data port, takes the files that the app sends and sends files to the app.
 * Run: java stubs/servers/stubs/DesktopServer.java [port] [dataPort] [folder]
 * then type "send PATH [PATH ...]" or "disconnect" on its standard input.
 */
public class DesktopServer {
    public final int port;
    public final int dataPort;
    private final File folder;
    private final ServerSocket commands;
    private final ServerSocket data;
    private final List<String> lines = new ArrayList<>();
    private final List<Socket> connections = new ArrayList<>();
    private volatile BufferedWriter app;
    private List<String> incomingNames = new ArrayList<>();

    public DesktopServer(int port, int dataPort, File folder) throws IOException {
        commands = new ServerSocket(port);
        data = new ServerSocket(dataPort);
        this.port = commands.getLocalPort();
        this.dataPort = data.getLocalPort();
        this.folder = folder;
        folder.mkdirs();
        background(() -> {
            while (!commands.isClosed()) {
                Socket connection = commands.accept();
                synchronized (connections) {
                    connections.add(connection);
                }
                background(() -> serve(connection));
            }
        });
    }

    public static void main(String[] args) throws IOException {
        DesktopServer server = new DesktopServer(args.length > 0 ? Integer.parseInt(args[0]) : 5453,
                args.length > 1 ? Integer.parseInt(args[1]) : 5454, new File(args.length > 2 ? args[2] : "received"));
        System.out.println("listening on " + server.port + ", data port " + server.dataPort);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("send")) {
                File[] files = new File[words.length - 1];
                for (int i = 1; i < words.length; i++) files[i - 1] = new File(words[i]);
                server.send(files);
            } else if (words[0].equals("disconnect")) {
                server.disconnect();
            }
        }
    }

    /** Every non-blank line that the app has sent, in order. */
    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    /** Names the files to the app on one line, then serves each on the data port, one connection a file. */
    public void send(File... files) throws IOException {
        StringBuilder names = new StringBuilder();
        for (File file : files) names.append("filenames_").append(file.getName());
        write(names.toString());
        background(() -> {
            for (File file : files) {
                try (Socket connection = data.accept()) {
                    Files.copy(file.toPath(), connection.getOutputStream());
                }
            }
        });
    }

    public void disconnect() throws IOException {
        write("disconnect");
    }

    public void close() throws IOException {
        commands.close();
        data.close();
        synchronized (connections) {
            for (Socket connection : connections) connection.close();
        }
    }

    private void write(String line) throws IOException {
        app.write(line + "\n");
        app.flush();
    }

    /** A connection that sends nothing is a probe; the first one that sends a line is the app. */
    private void serve(Socket connection) throws IOException {
        try (Socket c = connection) {
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8));
            out.write("dataport_" + dataPort + "\n");
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isEmpty()) continue;
                app = out;
                System.out.println(line);
                synchronized (lines) {
                    lines.add(line);
                }
                if (line.startsWith("filenames_")) {
                    incomingNames = new ArrayList<>(List.of(line.substring("filenames_".length()).split("filenames_")));
                } else if (line.startsWith("filecoming_")) {
                    receive(Integer.parseInt(line.substring("filecoming_".length())));
                }
            }
        }
    }

    /** Saves the bytes of each of the next count data connections under the names last announced. */
    private void receive(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            try (Socket connection = data.accept(); InputStream in = connection.getInputStream()) {
                Files.write(new File(folder, new File(incomingNames.get(i)).getName()).toPath(), in.readAllBytes());
            }
        }
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void background(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException ignored) {
                // a closed server or a dropped connection ends the job
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
