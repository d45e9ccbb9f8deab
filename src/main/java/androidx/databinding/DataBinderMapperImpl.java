package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: it joins the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.altero.pugpigbolt.DataBinderMapperImpl());
    }
}
