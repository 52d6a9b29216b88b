/*
 * Builds the merged mapper that data binding consults; its constructor adds the app's layout
 * mapper as a child.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by name: it merges in the app's layout mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.lanralin.snapmobileandroid.DataBinderMapperImpl());
  }
}
