/*
 * Base class that maps fields marked with IncludeInJSON to and from a JSONObject using reflection.
 * Annotated fields are collected once per class and cached in a shared map. applyJSONObject fills
 * an instance, recursing into nested JSONBackedObject fields, while toJSONString walks the same
 * fields to serialise. Equality and hashing are both derived from the serialised JSON string.
 */
package com.veltenia.edsa.dtg.model;

import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONBackedObject
{
  private static final String LOG_TAG = JSONBackedObject.class.getName();

  /**
   * Kept at runtime so isAnnotationPresent can find it through reflection.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  public @interface IncludeInJSON {}

  /**
   * Cache keyed by the class's simple name and created lazily; it is only touched inside the
   * synchronized method below.
   */
  private static HashMap<String, List<Field>> _fieldsByClassName = null;

  /**
   * Synchronized so concurrent callers cannot build or insert the same cache entry at the same
   * time.
   */
  private static synchronized List<Field> fillSharedClassFields(
    Class<?> clazz
  )
  {
    if (_fieldsByClassName == null) {
      _fieldsByClassName = new HashMap<String, List<Field>>();
    }
    List<Field> fields = _fieldsByClassName.get(clazz.getSimpleName());
    if (fields != null) {
      // Already collected for this class
      return fields;
    }
    fields = new ArrayList<Field>();
    // getDeclaredFields covers only fields declared on this exact class, so annotated fields
    // inherited from a superclass are not included.
    for (Field field : Arrays.asList(clazz.getDeclaredFields())) {
      if (field.isAnnotationPresent(IncludeInJSON.class)) {
        // Needed because annotated fields are usually private, as in Listing.
        field.setAccessible(true);
        fields.add(field);
      }
    }
    _fieldsByClassName.put(clazz.getSimpleName(), fields);
    return fields;
  }

  /**
   * Sets each annotated field whose name appears as a key. Nested JSONBackedObject types are
   * created with their no-arg constructor and filled recursively, and other values are assigned as
   * returned by JSONObject.get. Any exception returns false, possibly after some fields were
   * already set.
   */
  public static boolean applyJSONObject(
    JSONObject jsonObject, JSONBackedObject object
  )
  {
    if ((jsonObject == null) || (object == null)) {
      return false;
    }

    List<Field> fields = fillSharedClassFields(object.getClass());
    try {
      for (Field field : fields) {
        if (jsonObject.has(field.getName())) {
          if (JSONBackedObject.class.isAssignableFrom(field.getType())) {
            JSONBackedObject sObject =
              (JSONBackedObject) field.getType().newInstance();
            applyJSONObject(
              jsonObject.getJSONObject(field.getName()), sObject
            );
            field.set(object, sObject);
          } else {
            field.set(object, jsonObject.get(field.getName()));
          }
        }
      }
    } catch (Exception e) {
      Log.w(LOG_TAG, e);
      return false;
    }
    return true;
  }

  public static boolean applyJSONString(
    String jsonString, JSONBackedObject object
  )
  {
    // Rejects null input and any string shorter than three characters before parsing; for example
    // "{}" returns false.
    if ((jsonString == null) || jsonString.length() < 3) {
      return false;
    }

    try {
      return applyJSONObject(new JSONObject(jsonString), object);
    } catch (JSONException e) {
      Log.w(LOG_TAG, e);
    }
    return false;
  }

  /**
   * Mirrors applyJSONObject: nested objects recurse, and any reflection or JSON failure returns
   * null for the whole object.
   */
  private JSONObject toJSONObject()
  {
    List<Field> fields = fillSharedClassFields(getClass());
    JSONObject jsonObject = new JSONObject();
    try {
      for (Field field : fields) {
        Object value = field.get(this);
        if (JSONBackedObject.class.isInstance(value)) {
          jsonObject.put(
            field.getName(),
            ((JSONBackedObject) value).toJSONObject()
          );
        } else {
          // With org.json, putting a null value removes the key, so unset fields are left out of
          // the output.
          jsonObject.put(field.getName(), value);
        }
      }
    } catch (Exception e) {
      Log.w(LOG_TAG, e);
      jsonObject = null;
    }
    return jsonObject;
  }

  public String toJSONString()
  {
    JSONObject jsonObject = toJSONObject();
    return (jsonObject != null) ? jsonObject.toString() : null;
  }

  @Override
  public boolean equals(Object o)
  {
    // Two objects are equal when they share the runtime class of this object and their serialised
    // JSON strings have the same hash.
    return
      (this == o) ||
      (
        this.getClass().isInstance(o) &&
        (this.hashCode() == o.hashCode())
      );
  }

  @Override
  public int hashCode()
  {
    // Serialises on every call, so the hash changes whenever an annotated field changes.
    return this.toJSONString().hashCode();
  }
}
