package com.cyleto.spintowinslots.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.MapperConfig;
import org.codehaus.jackson.map.PropertyNamingStrategy;
import org.codehaus.jackson.map.introspect.AnnotatedField;
import org.codehaus.jackson.map.introspect.AnnotatedMember;
import org.codehaus.jackson.map.introspect.AnnotatedMethod;

public final class JsonPropertyNamingStrategy extends PropertyNamingStrategy {

    //--------------------------------------------------------------------------
    //  Interfaces
    //--------------------------------------------------------------------------

    /**
     * This interface has a life of its own in that implementing this interface on a model JavaBean-class, enables providing
     * an override of the JSON naming strategy for the entire model by means of implementing an interface that extends this
     * interface.
     */
    public interface OverrideNamingStrategy {
    }

    /*
     * This override strategy allows to carry on exactly same with the default property naming strategy; in fact this is the
     * exact implementation of the default strategy.
     */
    public interface DefaultStrategy extends OverrideNamingStrategy {
    }

    public interface FirstCharUpperCaseStrategy extends OverrideNamingStrategy {
    }

    /**
     * Interface with one method that converts a String.
     */
    public interface NamingConverter {

        /**
         * Converts the passed-in <code>source</code>.
         * 
         * @param source
         *            the source to convert
         * @return the converted result string.
         */
        String convert(final String source);
    }

    //--------------------------------------------------------------------------
    //  Constants
    //--------------------------------------------------------------------------

    private static final NamingConverter FirstCharUpperCase = new NamingConverter() {

        @Override
        public final String convert(final String source) {
            String result = source;
            if (!TextUtils.isEmpty(source)) {
                final char firstChar = source.charAt(0);
                if (Character.isLowerCase(firstChar)) {
                    final char[] charArray = source.toCharArray();
                    charArray[0] = Character.toUpperCase(firstChar);
                    result = new String(charArray);
                }
            }
            return result;
        }
    };

    private static final NamingConverter Default = new NamingConverter() {

        @Override
        public final String convert(final String source) {
            return source;
        }
    };

    /* members */

    private static final Map<Class<? extends OverrideNamingStrategy>, NamingConverter> NAMING_CONVERTERS = new HashMap<Class<? extends OverrideNamingStrategy>, NamingConverter>();

    /* init */
    static {
        registerNamingConverter(DefaultStrategy.class, Default);
        registerNamingConverter(FirstCharUpperCaseStrategy.class, FirstCharUpperCase);
    }

    //--------------------------------------------------------------------------
    //  Static Provided Methods
    //--------------------------------------------------------------------------

    public static synchronized void registerNamingConverter(final Class<? extends OverrideNamingStrategy> namingStrategyIfc, final NamingConverter namingConverter) {
        if (namingStrategyIfc == null || namingConverter == null) {
            throw new IllegalArgumentException("Both arguments must not be null.");
        }
        if (!namingStrategyIfc.isInterface() || !OverrideNamingStrategy.class.isAssignableFrom(namingStrategyIfc)) {
            throw new IllegalArgumentException("Argument namingStrategyIfc must be an interface that extends " + OverrideNamingStrategy.class.getName());
        }
        synchronized (NAMING_CONVERTERS) {
            NAMING_CONVERTERS.put(namingStrategyIfc, namingConverter);
        }
    }

    //--------------------------------------------------------------------------
    //  Overridden Methods
    //--------------------------------------------------------------------------

    @Override
    public String nameForField(final MapperConfig<?> config, final AnnotatedField field, final String defaultName) {
        return convert(field, (defaultName.length() > 1 && defaultName.charAt(0) == 'm' && Character.isUpperCase(defaultName.charAt(1)) ? defaultName.substring(1) : defaultName));
    }

    @Override
    public String nameForGetterMethod(final MapperConfig<?> config, final AnnotatedMethod method, final String defaultName) {
        return convert(method, defaultName);
    }

    @Override
    public String nameForSetterMethod(final MapperConfig<?> config, final AnnotatedMethod method, final String defaultName) {
        return convert(method, defaultName);
    }

    //--------------------------------------------------------------------------
    //  Private Methods
    //--------------------------------------------------------------------------

    private String convert(final AnnotatedMember member, final String defaultName) {
        final NamingConverter nc = getNamingConverter(member.getDeclaringClass());
        return nc != null ? nc.convert(defaultName) : defaultName;
    }

    private static NamingConverter getNamingConverter(final Class<?> javaBeanClass) {
        NamingConverter converter = null;
        synchronized (NAMING_CONVERTERS) {
            if (!NAMING_CONVERTERS.isEmpty() && OverrideNamingStrategy.class.isAssignableFrom(javaBeanClass)) {
                converter = getNamingConverterFromInterfacesOfClass(javaBeanClass);
            }
        }
        return converter;
    }

    private static NamingConverter getNamingConverterFromInterfacesOfClass(final Class<?> classOrIfcToCheck) {
        if (classOrIfcToCheck != null) {
            // if there are interfaces implemented, check if any is among the registered converters
            final Class<?>[] superInterfaces = classOrIfcToCheck.getInterfaces();
            for (Class<?> superInterface : superInterfaces) {
                final NamingConverter namingConverterOfIfc = getNamingConverterOfIfc(superInterface);
                if (namingConverterOfIfc != null) {
                    return namingConverterOfIfc;
                }
            }
            // if the JavaBean class was not marked directly to have an override naming strategy and
            // we got here, then maybe one of the super classes of the class has a naming strategy
            return getNamingConverterFromInterfacesOfClass(classOrIfcToCheck.getSuperclass());
        }
        return null;
    }

    private static NamingConverter getNamingConverterOfIfc(final Class<?> interfaceToCheck) {
        NamingConverter nc = null;
        if (!OverrideNamingStrategy.class.isAssignableFrom(interfaceToCheck)) {
            return null;
        }
        nc = NAMING_CONVERTERS.get(interfaceToCheck);
        if (nc == null) {
            nc = getNamingConverterFromInterfacesOfClass(interfaceToCheck);
        }
        return nc;
    }

}
