/*
 * Creates and holds the SQLite schema for universal channel data: a channels table plus language,
 * diction, dictiondata and multidata tables tied by channel id. Each table has an autoincrement
 * _id and indexes on its lookup columns. One process-wide instance is handed out by getInstance,
 * the schema is built through onCreate when the file is first created, and version 1 has no
 * upgrade steps.
 */
package team.anterra.player.universalchannels;

import android.content.Context;
import android.provider.BaseColumns;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UniversalChannelsDbHelper extends SQLiteOpenHelper implements BaseColumns {
    /**
     * Lazily created instance shared by every caller, including the content provider.
     */
    private static UniversalChannelsDbHelper instance;
    /**
     * Authority under which the content provider registers its URI patterns.
     */
    public static final String UC_AUTHORITY = "ua.telelan.android.stb.tvplayer.release.uchannels";

    public static final String DB_NAME = "universalchannels.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the existing tables as they
     * are.
     */
    private static final int DB_VERSION = 1;

    public static final String CHANNELS = "channels";
    public static final String LANGUAGE = "language";
    public static final String DICTION = "diction";
    public static final String DICTIONDATA = "dictiondata";
    public static final String MAIN_MULTIDATA = "multidata";

    /**
     * Synchronized so that concurrent first calls build a single instance; the application context
     * is kept so the helper does not hold an activity alive.
     */
    public static synchronized UniversalChannelsDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UniversalChannelsDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    public UniversalChannelsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Tables use IF NOT EXISTS but the CREATE INDEX statements do not, so running this on a
     * database that already has these indexes throws; onCreate calls it only for a newly created
     * file.
     */
    public void createTables(SQLiteDatabase db) {
        // Text columns default to the empty string and integer columns to 0, so a row inserted
        // without a column still reads back a value rather than null.
        String CHANNELS_DATA_TABLE =
                String.format("CREATE TABLE IF NOT EXISTS %s " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "%s TEXT DEFAULT '',%s INTEGER DEFAULT 0, %s TEXT DEFAULT '', %s TEXT DEFAULT '', %s TEXT DEFAULT '', %s TEXT DEFAULT '', %s TEXT DEFAULT '')",
                        CHANNELS, "baseid_channel", "enable", "uilang", "contenttype", "region", "logo1x1", "logo7x4");

        db.execSQL(CHANNELS_DATA_TABLE);

        CHANNELS_DATA_TABLE = "CREATE INDEX idx_channels_baseidchannel ON " + CHANNELS + "(baseid_channel)";
        db.execSQL(CHANNELS_DATA_TABLE);


        String LANGUAGE_DATA_TABLE =
                String.format("CREATE TABLE IF NOT EXISTS %s " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "%s TEXT DEFAULT '', %s TEXT DEFAULT '')",
                        LANGUAGE, "id", "name");

        db.execSQL(LANGUAGE_DATA_TABLE);

        LANGUAGE_DATA_TABLE = "CREATE INDEX idx_language_lang ON " + LANGUAGE + "(id)";
        db.execSQL(LANGUAGE_DATA_TABLE);

        String CREATE_DICTION_DATA_TABLE =
                String.format("CREATE TABLE IF NOT EXISTS %s " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "%s INTEGER DEFAULT 0," +
                                "%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s TEXT DEFAULT '')",
                        DICTION, "diction_type", "diction_id", "lang", "value");

        db.execSQL(CREATE_DICTION_DATA_TABLE);

        // create index
        CREATE_DICTION_DATA_TABLE = "CREATE INDEX idx_diction_type ON " + DICTION + "(diction_type)";

        db.execSQL(CREATE_DICTION_DATA_TABLE);

        CREATE_DICTION_DATA_TABLE = "CREATE INDEX idx_diction_id ON " + DICTION + "(diction_id)";
        db.execSQL(CREATE_DICTION_DATA_TABLE);

        CREATE_DICTION_DATA_TABLE = "CREATE INDEX idx_diction_lang ON " + DICTION + "(lang)";
        db.execSQL(CREATE_DICTION_DATA_TABLE);


        // baseid_channel and diction_id are text here, as in diction and language, which the
        // provider's joined query compares directly. diction_type is an integer, and 0 marks
        // entries resolved through the language table.
        String CREATE_DICTIONDATA_DATA_TABLE =
                String.format("CREATE TABLE IF NOT EXISTS %s " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s TEXT DEFAULT '')",
                        DICTIONDATA, "baseid_channel", "field_type", "diction_type", "diction_id");

        db.execSQL(CREATE_DICTIONDATA_DATA_TABLE);

        // create index
        CREATE_DICTIONDATA_DATA_TABLE = "CREATE INDEX idx_dictiondata_baseidchannel ON " + DICTIONDATA + "(baseid_channel)";
        db.execSQL(CREATE_DICTIONDATA_DATA_TABLE);

        // Despite its name this index covers field_type, not diction_type.
        CREATE_DICTIONDATA_DATA_TABLE = "CREATE INDEX idx_dictiondata_diction_type ON " + DICTIONDATA + "(field_type)";
        db.execSQL(CREATE_DICTIONDATA_DATA_TABLE);

        CREATE_DICTIONDATA_DATA_TABLE = "CREATE INDEX idx_dictiondata_diction_id ON " + DICTIONDATA + "(diction_id)";
        db.execSQL(CREATE_DICTIONDATA_DATA_TABLE);

        // multidata
        String CREATE_MULTIDATA_DATA_TABLE =
                String.format("CREATE TABLE IF NOT EXISTS %s " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s TEXT DEFAULT '')",
                        MAIN_MULTIDATA, "baseid_channel", "field_type", "key", "value");

        // Here baseid_channel is an INTEGER, unlike the text column of the same name in channels
        // and dictiondata.
        db.execSQL(CREATE_MULTIDATA_DATA_TABLE);

        CREATE_MULTIDATA_DATA_TABLE = "CREATE INDEX idx_multidata_baseid_channel ON " + MAIN_MULTIDATA + " (baseid_channel)";
        db.execSQL(CREATE_MULTIDATA_DATA_TABLE);

        CREATE_MULTIDATA_DATA_TABLE = "CREATE INDEX idx_multidata_field_type ON " + MAIN_MULTIDATA + " (field_type)";
        db.execSQL(CREATE_MULTIDATA_DATA_TABLE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
