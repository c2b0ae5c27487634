package androidx.databinding;

/**
 * What the data binding compiler generates for the application: DataBindingUtil creates this class
 * by name and asks it, and through it this module's mapper, for the binding of a layout.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
	DataBinderMapperImpl() {
		// Every module whose layouts use data binding needs its generated mapper added here.
		addMapper(new mao.filebrowses.FileBrowsesDataBinderMapper());
	}
}
