/*
 * Creates and versions the app_data.db SQLite file behind the content provider, at schema version
 * 3. SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when the stored version is
 * lower, the first time a database is requested.
 */
package com.gn.clean.codebase.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(final Context context) {
        super(context, "app_data.db", null, 3);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // The same CREATE statements are repeated in onUpgrade. A column change must be made in
        // both places, or new installs and upgraded installs will have different tables.
        db.execSQL("create table app_info(_id integer primary key autoincrement,package text not null,app_name text,ver_name text,ver_code integer,app_size real,app_type integer,app_disable integer,install_location integer,last_used_time integer,last_update_time integer,install_time integer)");
        // SQLite takes a column's affinity from its declared type name. Names such as "real
        // integer" contain INT, so those columns get integer affinity.
        db.execSQL("create table app_usage(_id integer primary key autoincrement,package text not null,pid integer,memory real,retain integer default 0,cpu_usage real integer default 0,power_usage real integer default 0,wifi_data real integer default 0,radio_data real integer default 0)");
        db.execSQL("create table white_list(_id integer primary key autoincrement,package text not null)");
        db.execSQL("create table hibernate_list(_id integer primary key autoincrement,package text not null)");
    }

    /**
     * Upgrading drops and recreates app_info and app_usage, so their data is lost. white_list is
     * left as it is, and hibernate_list is created only where it does not exist yet.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not read, so an upgrade from any earlier version runs the
        // same drop-and-recreate steps.
        db.execSQL("DROP TABLE IF EXISTS app_info");
        db.execSQL("create table app_info(_id integer primary key autoincrement,package text not null,app_name text,ver_name text,ver_code integer,app_size real,app_type integer,app_disable integer,install_location integer,last_used_time integer,last_update_time integer,install_time integer)");

        db.execSQL("DROP TABLE IF EXISTS app_usage");
        db.execSQL("create table app_usage(_id integer primary key autoincrement,package text not null,pid integer,memory real,retain integer default 0,cpu_usage real integer default 0,power_usage real integer default 0,wifi_data real integer default 0,radio_data real integer default 0)");

        db.execSQL("create table if not exists hibernate_list(_id integer primary key autoincrement,package text not null)");
    }
}
