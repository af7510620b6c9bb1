/*
 * Keeps suspicious-activity records in an encrypted local table so the reporting code can read and
 * delete them. registerActivity turns a category and details into a small JSON record, encrypts
 * and encodes it, and inserts it under an auto-increment id. snapshot returns every stored record
 * keyed by id, and removeUpTo deletes records once the server acknowledges a sequence number. Each
 * method opens the table through openTable and closes it in a finally block. Failures are logged
 * and sent to the crash reporter rather than thrown.
 */
package com.belsavik.app.sas;

import com.belsavik.app.core.services.AppServices;
import com.belsavik.app.core.services.Counters;
import com.belsavik.app.core.web.state.SessionRegistry;
import com.belsavik.util.StringCodec;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.RecordStore;
import com.belsavik.platform.services.ServiceLocator;
import com.belsavik.db.schema.DatabaseException;
import com.belsavik.db.schema.Table;
import com.belsavik.db.schema.TableDefinition;
import com.belsavik.platform.Platform;
import com.belsavik.crypto.CryptoFactory;

/**
 * Suspicious activity storage in a database.
 */
public final class SuspiciousActivityStore implements Counters {
    @Override
    public final PropertyStore snapshot() {
        RecordStore table = null;
        PropertyStore result = null;
        try {
            table = openTable();
            // Ascending id puts the oldest records first. Values stay encrypted and encoded as
            // stored.
            Table cursor = table.select("list", "_id ASC");
            int numActivities = cursor.rowCount();
            if (numActivities == 0) {
                // Null rather than an empty store, which SasReporter treats as nothing to report;
                // a read failure also gives null.
                result = null;
            }
            else {
                PropertyStore properties = ServiceLocator.storeProvider.getStore();
                for (int i = 0; i < numActivities; i++) {
                    String id = cursor.getValue(i, "_id");
                    String data = cursor.getValue(i, "d");
                    // Keys are the id column's text; for example, row 7 is stored under "7".
                    properties.putString(id, data);
                }
                result = properties;
            }
        }
        catch (Exception ex) {
            System.err.println("SAS.getUnreportedSuspiciousActivities: failed to read");
            ex.printStackTrace();
            ServiceLocator.crashReporter.reportException("SASg", ex);
        }
        finally {
            if (table != null) {
                table.close();
            }
        }
        return result;
    }

    @Override
    public final void registerActivity(String category, String details) {
        RecordStore table = null;
        try {
            // Null inputs become empty strings, so the record is still saved.
            if (category == null) {
                category = "";
            }
            if (details == null) {
                details = "";
            }
            System.out.println("SAS.registerSuspiciousActivity: saving '" + category + "' - '" + details +
                    "', time is " + Platform.clock.getCalendar().getTime() + " (" + Platform.clock.getTimeMillis() + ")");

            long time = Platform.clock.getTimeMillis();
            StringBuilder sb = new StringBuilder();
            sb.append("{\"t\":");
            sb.append(time);
            sb.append(",\"c\":\"");
            // Backslashes are doubled before quotes are escaped; in the reverse order, the
            // backslash added for each quote would be doubled too. Example: a"b becomes a\"b.
            sb.append(category.replace("\\", "\\\\").replace("\"", "\\\""));
            sb.append("\",\"d\":");
            // JSON object details are embedded as they are, anything else as a string with its
            // quotes and backslashes escaped
            boolean isObject = details.startsWith("{") && details.endsWith("}");
            if (isObject == false) {
                sb.append('"');
            }
            sb.append(isObject ? details : details.replace("\\", "\\\\").replace("\"", "\\\""));
            if (isObject == false) {
                sb.append('"');
            }
            sb.append('}');
            // Each record is encrypted with a newly created key, and StringCodec turns the bytes
            // into text for the text column.
            byte[] encrypted = AppServices.cryptoHelper.encryptPayload(sb.toString().getBytes(), CryptoFactory.createKey(), 0);
            String store = StringCodec.encode(encrypted);

            table = openTable();
            // Only the data column is given; the auto-increment id sets the order used by snapshot
            // and removeUpTo.
            table.insert("list", new String[] { "d" }, new String[] { store });
        }
        catch (Exception ex) {
            System.err.println("SAS.registerSuspiciousActivity: failed to save " + category + " - " + details);
            ex.printStackTrace();
            ServiceLocator.crashReporter.reportException("SASr", ex);
        }
        finally {
            if (table != null) {
                table.close();
            }
        }
    }

    /*
     * Removes the stored activities with ids up to maxId; returns -1 on failure.
     */
    @Override
    public final long removeUpTo(int maxId) {
        long result = -1;
        RecordStore table = null;
        try {
            table = openTable();

            // Deletes ids up to and including maxId; for example, maxId 5 removes ids 3, 4 and 5
            // but keeps 6. SasResponseHandler tests the returned count against zero.
            result = table.delete("list", "_id<=" + maxId);
        }
        catch (Exception ex) {
            System.err.println("SAS.removeSuspiciousActivitiesReportedToServer: failed to remove up to " + maxId);
            ex.printStackTrace();
            ServiceLocator.crashReporter.reportException("SASm", ex);
        }
        finally {
            if (table != null) {
                table.close();
            }
        }
        return result;
    }

    private static RecordStore openTable() throws DatabaseException {
        // A missing "list" table is created with an auto-increment _id key and a text d column
        // before use.
        RecordStore table = SessionRegistry.recordStores.openStore(TABLE_SPEC);
        if (table.exists(TABLE_NAME) == false) {
            new TableDefinition(TABLE_NAME)
            .addAutoIncrementKey(KEY_COLUMN)
            .addTextColumn(DATA_COLUMN).createTable(table);
        }
        return table;
    }

    static final String TABLE_SPEC = "metrics";
    /**
     * The queries above write the table and column names as literals, so these constants must
     * match them.
     */
    static final String TABLE_NAME = "list";
    static final String KEY_COLUMN = "_id";
    static final String DATA_COLUMN = "d";
}
