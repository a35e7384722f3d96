package jp.co.fenrovex.bsd.ad.pixmaprint;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app under Robolectric as a user starts it (MyApplication, then the launcher intent to
 * EulaActivity), prints the texts of the screen it reaches and saves a PNG of it (target/start.png).
 * Options, as system properties: start.activity (a class name to open instead of the launcher intent),
 * start.action and start.data (the intent's action and data), server.root (the folder the stand-in web
 * services serve, default target/server-root).
 * Run: mvn -q test-compile exec:java
 */
public class Start {

    public static void main(String[] args) throws Exception {
        // exec:java runs in Maven's JVM, which surefire's argLine doesn't reach: the instrumented jar can't be had
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        for (String name : new String[] {"jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication",
                System.getProperty("start.activity", StartRun.LAUNCHER)}) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                String path = name.replace('.', '/') + ".java";
                String why = Files.readAllLines(Paths.get("build/left-out.txt")).stream()
                        .filter(l -> l.startsWith(path + "\t")).findFirst().orElse(path + "\tnot in the build");
                System.out.println("The start stops at " + name + ", left out of the build: " + why);
                return;
            }
        }
        // The stand-in web services, serving the folder named by server.root.
        java.io.File serverRoot = new java.io.File(System.getProperty("server.root", "target/server-root"));
        serverRoot.mkdirs();
        standin.server.StandInServer.start(serverRoot).applySettings();
        // The stand-in printer, on loopback; the app's printer addresses and ports point at it.
        standin.printer.StandInPrinter.start().pointAppAtThis();
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("Start failed: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
