/*
 * Runs the TempHumidSensor sketch end to end and checks what it draws, prints and logs. start()
 * launches the devboard.sh process, waits for /dev/ttyACM0, then starts the sketch and waits until
 * it is drawing. Tests write serial frames into the process's stdin with send() and post mouse
 * clicks with clickButton(). Because the sketch reacts on its own threads, every check polls with
 * waitFor(). All tests share one sketch, one process and the captured output, so values such as
 * tempC and printed carry from test to test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

/**
 * Runs the sketch as main() starts it, with stubs/devboard.sh as the board on /dev/ttyACM0, and
 * types frames into the stand-in.
 */
public class TempHumidSensorTest {

  static final int RED = 0xFFC80000;
  static final int WHITE = 0xFFFFFFFF;
  /**
   * Collects every byte the sketch prints and keeps growing across tests, so checks use contains()
   * rather than matching the whole text.
   */
  static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
  static Process board;
  static OutputStream boardInput;
  static TempHumidSensor sketch;

  @BeforeClass
  public static void start() throws Exception {
    final PrintStream console = System.out;
    // The copy to System.out is installed before the sketch starts, so its first messages are
    // captured while still reaching the console.
    System.setOut(new PrintStream(new OutputStream() {
      public void write(int b) {
        console.write(b);
        printed.write(b);
      }
    }, true));
    // Only stdin is piped, which lets send() feed frames; the process's own output goes to the
    // test's console.
    board = new ProcessBuilder("stubs/devboard.sh").inheritIO()
        .redirectInput(ProcessBuilder.Redirect.PIPE).start();
    boardInput = board.getOutputStream();
    // The sketch starts only after the port file exists, so the port is there when the sketch
    // opens it.
    waitFor("the stand-in's port", () -> new File("/dev/ttyACM0").exists());
    sketch = new TempHumidSensor();
    PApplet.runSketch(new String[] { "TempHumidSensor" }, sketch);
    // A frameCount above 1 means setup() and a first draw() have run, so fonts, the button and the
    // panels can be checked.
    waitFor("setup() to finish", () -> sketch.frameCount > 1);
  }

  @AfterClass
  public static void stop() {
    sketch.dispose();
    sketch.frame.dispose();
    board.destroy();
  }

  static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
    // Polls every 50 ms for up to 10 seconds and returns as soon as the condition holds; on
    // timeout the assertion fails and names what was awaited.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      Thread.sleep(50);
    }
  }

  static void send(String frame) throws Exception {
    // The newline ends the frame, and flush pushes it through the pipe at once instead of when the
    // buffer fills.
    boardInput.write((frame + "\n").getBytes("US-ASCII"));
    boardInput.flush();
  }

  static void clickButton() {
    // A left click at the Start/Stop Log button, through AWT into the sketch's event queue.
    int x = 1100, y = 365;
    long now = System.currentTimeMillis();
    EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
    queue.postEvent(new MouseEvent(sketch, MouseEvent.MOUSE_PRESSED, now,
        InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    // The release has no button mask and a later timestamp, so the two events form one press
    // followed by one release.
    queue.postEvent(new MouseEvent(sketch, MouseEvent.MOUSE_RELEASED, now + 1,
        0, x, y, 1, false, MouseEvent.BUTTON1));
  }

  @Test
  public void startShowsWindowPanelsAndButton() {
    assertEquals("CRL Temp & Humidity sensor", sketch.frame.getTitle());
    assertEquals(1200, sketch.width);
    assertEquals(400, sketch.height);
    assertNotNull(sketch.font22);
    assertNotNull(sketch.font12);
    assertNotNull(sketch.font44);
    assertNotNull(sketch.font48);
    assertTrue(sketch.waterDrop.width > 0);
    assertNotNull("the stand-in's port is opened", sketch.Dev_Board);
    assertEquals("Start Log", sketch.button.getLabel());
    for (int node = 0; node < 3; node++) {
      // Each panel's bulb is drawn red.
      assertEquals(RED, sketch.get(100 + node * 400, 280));
    }
  }

  @Test
  public void readingsRedrawTheirNodesPanel() throws Exception {
    // Laid out as '#', node digit, five-character temperature, five-character RH and '%'; this
    // frame sets node 0 to 30.10 C and 60.00 %.
    send("#030.1060.00%");
    waitFor("node 0's bar", () -> sketch.get(100, 180) == RED);
    assertEquals(30.1f, sketch.tempC, 0.001f);
    assertEquals(60.0f, sketch.RH, 0.001f);
    // At the same height node 2's panel is still white, so only the addressed node's panel is
    // redrawn.
    assertEquals(WHITE, sketch.get(900, 180));

    send("#225.3045.20%");
    waitFor("node 2's bar", () -> sketch.get(900, 180) == RED);
    assertEquals(25.3f, sketch.tempC, 0.001f);
    assertEquals(45.2f, sketch.RH, 0.001f);
    // 25.30 C is 77.54 F: the bar's top is at y 155, below the top of node 0's 30.10 C bar.
    assertEquals(WHITE, sketch.get(900, 150));
    assertEquals(RED, sketch.get(100, 150));
  }

  @Test
  public void badFrameIsReportedAndDropped() throws Exception {
    // A trailing X in place of '%' makes the sketch print the character it got.
    send("#155.5099.99X");
    waitFor("the bad frame's message", () -> printed.toString().contains("Bad frame, X skipping!"));
    // A frame whose rest is still on its way keeps nothing of the one before it.
    send("#125.3045.20%");
    send("#030.1");
    waitFor("the short frame's message", () -> printed.toString().contains("Bad frame, . skipping!"));
    // "2a.30" is the temperature text, so a non-digit surfaces as the NumberFormatException
    // message.
    send("#12a.3045.20%");
    waitFor("the non-numeric frame's message",
        () -> printed.toString().contains("Bad frame, For input string: \"2a.30\" skipping!"));
    send("#010.0050.00%");
    // Waiting for the good frame's tempC ensures the bad frames were handled before the pixel is
    // checked.
    waitFor("the next good frame", () -> sketch.tempC == 10.0f);
    // Drawn, the bad frame's 55.50 C would have filled node 1's tube up to y 46.
    assertEquals(WHITE, sketch.get(500, 100));
  }

  @Test
  public void startAndStopLogWriteTheCsv() throws Exception {
    clickButton();
    // The label is set before the file's name, so wait for the file that follows both.
    waitFor("the log file", () -> "Stop Log".equals(sketch.button.getLabel())
        && sketch.filename != null && new File(sketch.sketchPath(sketch.filename)).exists());
    File csv = new File(sketch.sketchPath(sketch.filename));
    try {
      // The date MM-DD-YYYY is followed directly by the time HH-MM-SS, with no separator.
      assertTrue(sketch.filename, sketch.filename.matches("DataLogger_\\d\\d-\\d\\d-\\d{4}\\d\\d-\\d\\d-\\d\\d\\.csv"));
      assertTrue(csv.exists());
      send("#121.5033.25%");
      // The row is in the file before Stop Log, so closing the window while logging loses none.
      String header = "MM-DD-YYYY HH-MM-SS,Sensor ID,Temp degC,Relative Humidity%";
      // The header plus its newline is the file's size before any row, so anything larger means
      // the row was written.
      waitFor("the logged row", () -> csv.length() > header.length() + 1);

      clickButton();
      waitFor("the Start Log label", () -> "Start Log".equals(sketch.button.getLabel()));
      List<String> lines = Files.readAllLines(csv.toPath());
      assertEquals(2, lines.size());
      assertEquals(header, lines.get(0));
      assertTrue(lines.get(1), lines.get(1).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d-\\d\\d-\\d\\d,1,21.50,33.25"));

      send("#122.0030.00%");
      waitFor("the frame after stop", () -> sketch.tempC == 22.0f);
      // After Stop Log a frame still updates tempC but adds no row.
      assertFalse(sketch.data_logg);
      assertEquals(lines, Files.readAllLines(csv.toPath()));
    } finally {
      // The file is deleted even when an assertion fails, so runs don't leave log files behind.
      csv.delete();
    }
  }
}
