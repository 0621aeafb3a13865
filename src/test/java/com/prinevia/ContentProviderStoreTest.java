/*
 * Runs ContentProviderStore against NoteProvider, an in-memory provider registered under the
 * "notes" authority. The store's registry holds two table factories, the first of which never
 * yields a table, so lookups must fall through to the second, which maps Note to NoteTable.
 * Inserts and queries go through the provider, and the tests check the returned URIs, the order
 * rows come back in, cursor closing, and the empty, null-cursor and unknown-type cases.
 */
package com.prinevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.prinevia.ContentProviderStore.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The entity store over a content provider registered with Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ContentProviderStoreTest {
    private static final Uri NOTES = Uri.parse("content://notes/notes");

    public static class Note {
        /**
         * Not final: setId writes the row id back after an insert.
         */
        Long id;
        final String text;

        Note(Long id, String text) {
            this.id = id;
            this.text = text;
        }

        @Override
        public String toString() {
            // The compact id:text form lets a whole list be compared as one string.
            return id + ":" + text;
        }
    }

    static class NoteTable implements EntityTable<Note> {
        public String getTableName() {
            return "notes";
        }

        public List<ColumnDef> getColumns() {
            return List.of(new ColumnDef("_id", ColumnType.INTEGER, null), new ColumnDef("text", ColumnType.TEXT, null));
        }

        public Long getId(Note note) {
            return note.id;
        }

        public void setId(Long rowId, Note note) {
            note.id = rowId;
        }

        public void toValues(Note note, ContentValues values) {
            // Only the text goes into the values; the provider takes an id only from the URI.
            values.put("text", note.text);
        }

        public Note fromCursor(Cursor cursor) {
            // Reads by position, matching the provider's column order _id, text.
            return new Note(cursor.getLong(0), cursor.getString(1));
        }
    }

    /** Notes in a list; "<uri>/id" inserts with that id, "none" answers a null cursor. */
    public static class NoteProvider extends ContentProvider {
        final List<Object[]> rows = new ArrayList<>();
        MatrixCursor cursor;

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // A URI with two path segments, such as notes/5, keeps that id; otherwise rows are
            // numbered by count, so the first insert gets 1.
            long id = uri.getPathSegments().size() == 2 ? ContentUris.parseId(uri) : rows.size() + 1;
            rows.add(new Object[]{id, values.getAsString("text")});
            return ContentUris.withAppendedId(NOTES, id);
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A last segment of "none" makes the provider hand back no cursor at all.
            if (uri.getLastPathSegment().equals("none")) {
                return null;
            }
            // The latest cursor is kept so a test can check whether the store closed it.
            cursor = new MatrixCursor(new String[]{"_id", "text"});
            rows.forEach(cursor::addRow);
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A store whose registry asks a factory without tables first, then one with the note table. */
    private static ContentProviderStore store() {
        TableFactory none = new TableFactory() {
            public <T> EntityTable<T> createTable(TableSchema schema, Class<T> type) {
                return null;
            }
        };
        TableFactory notes = new TableFactory() {
            @SuppressWarnings("unchecked")
            public <T> EntityTable<T> createTable(TableSchema schema, Class<T> type) {
                return type == Note.class ? (EntityTable<T>) new NoteTable() : null;
            }
        };
        return new ContentProviderStore(new EntityRegistry(none, notes), RuntimeEnvironment.getApplication());
    }

    @Test
    public void insertsAndReadsBackInOrder() {
        NoteProvider provider = Robolectric.setupContentProvider(NoteProvider.class, "notes");
        ContentProviderStore store = store();
        assertEquals(Uri.parse("content://notes/notes/1"), store.insert(NOTES, new Note(null, "a")));
        // Expects the store to insert at notes/5 for a note that already has id 5; the provider's
        // own numbering would have given 2.
        assertEquals(Uri.parse("content://notes/notes/5"), store.insert(NOTES, new Note(5L, "b")));

        QueryBuilder<Note> notes = new QueryBuilder<>(NOTES, Note.class, store);
        // list(true) returns the rows in cursor order and closes the cursor, whereas first(false)
        // below leaves it open.
        assertEquals("[1:a, 5:b]", notes.query().list(true).toString());
        assertTrue(provider.cursor.isClosed());
        assertEquals("1:a", notes.query().first(false).toString());
        assertFalse(provider.cursor.isClosed());
        assertEquals("1:a", notes.first().toString());
    }

    @Test
    public void emptyNullCursorAndUnknownType() {
        Robolectric.setupContentProvider(NoteProvider.class, "notes");
        ContentProviderStore store = store();
        // An empty provider gives null from first(), and a null cursor gives an empty list.
        assertNull(new QueryBuilder<>(NOTES, Note.class, store).first());
        assertEquals(List.of(), new QueryBuilder<>(Uri.parse("content://notes/none"), Note.class, store).list());
        // Neither factory makes a table for String, so the insert is refused.
        assertThrows(IllegalArgumentException.class, () -> store.insert(NOTES, "text"));
    }
}
