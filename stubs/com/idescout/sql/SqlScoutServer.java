/* Plain stand-in for the SQLScout debugging server, which lets a desktop tool browse the app's SQLite files: it serves nothing. */
package com.idescout.sql;

import android.content.Context;

public class SqlScoutServer {
    public static SqlScoutServer create(Context context, String packageName) {
        return new SqlScoutServer();
    }
}
