package com.prinevia;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

public class ContentProviderStore extends EntityStore {
  public final ContentResolver resolver;
  /**
   * Entity store whose reads and writes go through the context's content resolver.
   */
  public ContentProviderStore(EntityRegistry registry, Context context) {
    super(registry);
    this.resolver = context.getContentResolver();
  }

  /**
   * Queries one content uri and maps each row to T using the registry's table for T.
   */
  public static class QueryBuilder<T>
  {
    public final ContentProviderStore owner;
    public final Class<T> type;
    public final Uri uri;

    public QueryBuilder(Uri uri, Class<T> type, ContentProviderStore owner) {
      this.type = type;
      this.owner = owner;
      this.uri = uri;
    }

    public T first()
    {
      return query().first(true);
    }

    public List<T> list()
    {
      return query().list(true);
    }

    public EntityCursor<T> query() {
      EntityTable entityTable = owner.registry.tableFor(this.type);
      Cursor cursor = owner.resolver.query(this.uri, null, null, null, null);
      // an empty cursor stands in when the provider returns none
      if (cursor == null) {
        cursor = new MatrixCursor(new String[]{"_id"});
      }
      return new EntityCursor<>(cursor, entityTable);
    }
  }

  /**
   * Inserts {@code obj} through the content resolver, appending the entity id to {@code uri}
   * when the object has one.
   *
   * @param uri the base content uri
   * @param obj the object to insert
   * @param <T> the type to be inserted (inferred).
   * @return the uri returned by the insert
   */
  public <T> Uri insert(Uri uri, T obj) {
    Class<?> type = obj.getClass();
    EntityTable entityTable = registry.tableFor(type);

    // Sized to the table's column count, so toValues can fill it without growing.
    ContentValues values = new ContentValues(entityTable.getColumns().size());
    entityTable.toValues(obj, values);

    // A null id lets the provider assign one. Otherwise the id is appended, so id 5 turns "<uri>"
    // into "<uri>/5".
    Long id = entityTable.getId(obj);
    return id == null ? resolver.insert(uri, values) : resolver.insert(ContentUris.withAppendedId(uri, id), values);
  }
}
