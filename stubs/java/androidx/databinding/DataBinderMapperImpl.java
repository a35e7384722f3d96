package androidx.databinding;

/**
 * Stand-in for androidx.databinding.DataBinderMapperImpl, the class the binding compiler generates
 * into every app: it registers the app's own mapper (app.banner.LayoutBinderMapper), which brings
 * in the base-adapters mapper through its dependencies. The mapper is looked up by name so that
 * the stand-ins still compile while that file is left out of the build.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName("app.banner.LayoutBinderMapper")
                    .getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            // not in the build: no layout of the app can be bound
        }
    }
}
