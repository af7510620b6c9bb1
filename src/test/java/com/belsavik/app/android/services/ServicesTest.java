/*
 * Checks, under AppTestRunner, the services that MetroClientActivity puts in the static slots,
 * calling them directly rather than through a plugin. The @Before step launches the activity
 * through PageExample, so every test starts with the slots freshly assigned by onCreate. Log
 * output is read back by tag through Robolectric's ShadowLog, and stored suspicious activity is
 * read from the stats recorder's snapshot.
 */
package com.belsavik.app.android.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belsavik.app.checksum.Checksum;
import com.belsavik.app.core.services.AppServices;
import com.belsavik.app.core.web.state.SessionRegistry;
import com.belsavik.db.schema.Table;
import com.belsavik.db.schema.TableDefinition;
import com.belsavik.platform.crash.CrashReporter;
import com.belsavik.platform.impl.CryptoHelper;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.RecordStore;
import com.belsavik.platform.services.ServiceLocator;
import com.belsavik.platform.services.SystemServices;
import com.belsavik.util.StringCodec;

import example.AppTestRunner;
import example.PageExample;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/** The services that no plugin reaches, through the instances MetroClientActivity put in place. */
@RunWith(AppTestRunner.class)
public class ServicesTest {
    @Before
    public void launch() {
        PageExample.launch();
    }

    @Test
    public void executorRunsTasksInOrderOnItsWorkerAndReplacesAFinishedWorker() throws Exception {
        // ran is a plain list written on the worker; the latch awaits give the happens-before
        // ordering that makes those writes visible here.
        List<String> ran = new ArrayList<String>();
        CountDownLatch first = new CountDownLatch(1);
        // Three counts, one each for "a", "b" and "c"; the throwing task never counts down.
        CountDownLatch done = new CountDownLatch(3);
        Thread[] workers = new Thread[2];
        ServiceLocator.executor.post(() -> { ran.add("a"); workers[0] = Thread.currentThread(); first.countDown(); done.countDown(); });
        ServiceLocator.executor.post(() -> { ran.add("b"); done.countDown(); });
        // An Error thrown by a task ends the worker thread that ran it; the join below waits for
        // that.
        ServiceLocator.executor.post(() -> { throw new Error("the worker ends"); });
        // Waiting on first makes sure workers[0] is set before it is read.
        assertTrue(first.await(5, TimeUnit.SECONDS));
        assertNotEquals(Thread.currentThread(), workers[0]);
        workers[0].join(5000);
        assertFalse(workers[0].isAlive());
        // Posted after the worker has died, so this task must run on a fresh worker.
        ServiceLocator.executor.post(() -> { ran.add("c"); workers[1] = Thread.currentThread(); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[a, b, c]", ran.toString());
        assertNotEquals(workers[0], workers[1]);
        assertEquals("BackgroundQueue Thread", workers[1].getName());
    }

    /**
     * Records sit under consecutive keys "1", "2" and so on; reading stops at the first missing
     * key, and a null snapshot gives an empty list. Each value is Base64 text that decrypts to one
     * JSON record.
     */
    private List<JSONObject> activities() throws Exception {
        List<JSONObject> records = new ArrayList<JSONObject>();
        PropertyStore stored = AppServices.statsRecorder.snapshot();
        for (int id = 1; stored != null && stored.contains("" + id); id++) {
            InputStream in = CryptoHelper.decryptToStream(StringCodec.decode(stored.getString("" + id)));
            records.add(new JSONObject(new String(in.readAllBytes(), "UTF8")));
        }
        return records;
    }

    @Test
    public void fingerprintMatchesItselfAndRecordsChangesAndUnreadableOnes() throws Exception {
        String fingerprint = AppServices.fingerprint.getFingerprint();
        // A fingerprint starts with "BA|C", then the platform name, then a "|D" section.
        assertTrue(fingerprint.startsWith("BA|C" + ServiceLocator.systemServices.getPlatformName() + "|D"));
        assertTrue(AppServices.fingerprint.matchesFingerprint("ticket", fingerprint));
        assertTrue(activities().isEmpty());

        // A changed D section and a null fingerprint both still match, but each leaves a record:
        // first "ticket-diff", holding the old D value in d.D.s, then "ticket-unreadable"; c is
        // the category followed by the kind of record. The expected "old" plus platform name shows
        // that this fingerprint's D section holds the platform name.
        assertTrue(AppServices.fingerprint.matchesFingerprint("ticket", fingerprint.replace("|D", "|Dold")));
        assertTrue(AppServices.fingerprint.matchesFingerprint("ticket", null));
        List<JSONObject> records = activities();
        assertEquals(2, records.size());
        assertEquals("ticket-diff", records.get(0).getString("c"));
        assertEquals("old" + ServiceLocator.systemServices.getPlatformName(),
                records.get(0).getJSONObject("d").getJSONObject("D").getString("s"));
        assertEquals("ticket-unreadable", records.get(1).getString("c"));
    }

    @Test
    public void crashReportsReachTheCrashReportServiceOnceItIsSet() throws Exception {
        ServiceLocator.crashReporter.report("lost ticket");
        ServiceLocator.crashReporter.reportException("pay", new IllegalStateException("declined"));
        // Both calls log under the tag "CrashReporter" in order; the exception entry carries its
        // context, the time since start and the throwable itself.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CrashReporter");
        assertEquals("lost ticket", logs.get(0).msg);
        assertTrue(logs.get(1).msg.contains("Context=pay"));
        assertTrue(logs.get(1).msg.contains("ms From Start="));
        assertEquals("declined", logs.get(1).throwable.getMessage());

        // A CrashReporter that never got setReporter logs nothing, so the count stays at 2.
        new CrashReporter().report("not sent");
        assertEquals(2, ShadowLog.getLogsForTag("CrashReporter").size());
    }

    @Test
    public void recordFilesAreWrittenReadCheckedAndDeleted() throws Exception {
        SystemServices files = ServiceLocator.systemServices;
        OutputStream out = files.openOutput("pass");
        out.write(new byte[] { 1, 2, 3 });
        files.closeOutput(out);
        assertTrue(files.recordExists("pass"));
        // A record file is not a resource: resourceExists and openResource both miss it.
        assertFalse(files.resourceExists("pass"));
        InputStream in = files.openInput("pass");
        assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
        files.closeInput(in);
        assertNull(files.openResource("pass"));
        // A missing record gives null rather than throwing, and reports nothing to the crash log.
        assertNull(files.openInput("missing"));
        assertTrue(ShadowLog.getLogsForTag("CrashReporter").isEmpty());

        assertTrue(files.deleteRecord("pass"));
        assertFalse(files.recordExists("pass"));
        // Deleting a resource that was never written still answers true.
        assertTrue(files.deleteResource("never-written"));
    }

    @Test
    public void recordTablesReadEachRowsOwnTypesSoAFirstNullLosesNothing() throws Exception {
        RecordStore store = SessionRegistry.recordStores.openStore("metrics");
        new TableDefinition("notes").addAutoIncrementKey("_id").addTextColumn("d").createTable(store);
        store.insert("notes", new String[] { "d" }, new String[] { null });
        store.insert("notes", new String[] { "d" }, new String[] { "kept" });
        // Ordering by _id makes row 0 the null row. The asserts run after close, so the Table
        // keeps its values once the store is closed.
        Table rows = store.select("notes", "_id ASC");
        store.close();
        assertNull(rows.getValue(0, "d"));
        assertEquals("kept", rows.getValue(1, "d"));
    }

    @Test
    public void checksumChangesWithAnyByteAndIsNullForNull() {
        byte[] data = "TICKET0001".getBytes();
        byte[] sum = Checksum.computeChecksum(data);
        // The sum is two bytes long. Each loop step increments one byte, for example 'T' to 'U',
        // and the sum must then differ.
        assertEquals(2, sum.length);
        for (int i = 0; i < data.length; i++) {
            byte[] changed = data.clone();
            changed[i]++;
            assertFalse(java.util.Arrays.equals(sum, Checksum.computeChecksum(changed)));
        }
        assertNull(Checksum.computeChecksum(null));
    }
}
