// Stand-in for the root mapper that data binding generates for the app: it merges the mapper of each module
// whose bindings are in the build (each also brings the mappers it depends on). The app's own mapper, which lists
// them all, waits for the app's, the purchase and the change-plan bindings.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.lorvolix.mva10.foundation.DataBinderMapperImpl());
        addMapper(new com.lorvolix.mva10.framework.tray.DataBinderMapperImpl());
        addMapper(new com.lorrania.netperform.DataBinderMapperImpl());
        addMapper(new com.lorvolix.mva10.changeplan.DataBinderMapperImpl());
    }
}
