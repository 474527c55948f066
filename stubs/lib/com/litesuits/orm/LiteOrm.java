/*
 * Stand-in for com.litesuits.orm.LiteOrm, which no registry this build reaches serves. It keeps a
 * table per @Table class, each row holding only the @Column fields with "id" as its key, in a file
 * beside the database name (not in SQLite, whose native library Robolectric lacks on Arm), so the
 * rows survive a restart.
 */
package com.litesuits.orm;

import android.content.Context;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class LiteOrm {

    private final File database;

    private LiteOrm(File database) {
        this.database = database;
    }

    public static LiteOrm newSingleInstance(Context context, String name) {
        File database = context.getDatabasePath(name);
        database.getParentFile().mkdirs();
        return new LiteOrm(database);
    }

    /** Saves the entity's row, replacing the row with the same id. */
    public synchronized long save(Object entity) {
        ArrayList<HashMap<String, Object>> rows = read(entity.getClass());
        HashMap<String, Object> row = toRow(entity);
        int index = indexOf(rows, row.get("id"));
        if (index >= 0) {
            rows.set(index, row);
        } else {
            rows.add(row);
        }
        write(entity.getClass(), rows);
        return 1;
    }

    /** Deletes the row with the entity's id; returns how many rows went. */
    public synchronized int delete(Object entity) {
        ArrayList<HashMap<String, Object>> rows = read(entity.getClass());
        int index = indexOf(rows, toRow(entity).get("id"));
        if (index < 0) {
            return 0;
        }
        rows.remove(index);
        write(entity.getClass(), rows);
        return 1;
    }

    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        ArrayList<T> entities = new ArrayList<>();
        try {
            for (HashMap<String, Object> row : read(claxx)) {
                T entity = claxx.newInstance();
                for (Field field : claxx.getFields()) {
                    Column column = field.getAnnotation(Column.class);
                    if (column != null && row.containsKey(column.value())) {
                        field.set(entity, row.get(column.value()));
                    }
                }
                entities.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return entities;
    }

    private static int indexOf(ArrayList<HashMap<String, Object>> rows, Object id) {
        for (int i = 0; i < rows.size(); i++) {
            Object rowId = rows.get(i).get("id");
            if (rowId == null ? id == null : rowId.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static HashMap<String, Object> toRow(Object entity) {
        HashMap<String, Object> row = new HashMap<>();
        try {
            // Only public fields carrying @Column become columns here, in save and in query alike,
            // so an unannotated field is neither stored nor restored; LiteOrm itself also stores
            // unannotated fields and leaves out only those marked @Ignore.
            for (Field field : entity.getClass().getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    row.put(column.value(), field.get(entity));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    private File tableFile(Class<?> claxx) {
        return new File(database.getPath() + "." + claxx.getAnnotation(Table.class).value());
    }

    @SuppressWarnings("unchecked")
    private ArrayList<HashMap<String, Object>> read(Class<?> claxx) {
        File file = tableFile(claxx);
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (ArrayList<HashMap<String, Object>>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(Class<?> claxx, ArrayList<HashMap<String, Object>> rows) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tableFile(claxx)))) {
            out.writeObject(rows);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
