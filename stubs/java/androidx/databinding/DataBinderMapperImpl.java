// Stand-in for the root mapper that data binding generates for the app: it merges the app's mapper, which
// brings the mappers of the modules it lists in collectDependencies.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.ixvoza.mCare.DataBinderMapperImpl());
    }
}
