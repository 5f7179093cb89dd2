/*
 * Maps a field of any enum type to one VARCHAR column that holds the constant's name; the enum
 * class comes from the mapping parameter enumClass. setParameterValues must run first, because
 * reads, writes and returnedClass all use the class it loads. Reads turn the column text back into
 * the constant by exact name, writes store name(), and null maps to SQL NULL both ways. Enum
 * constants are immutable singletons, so copying, caching and merging pass the same object through
 * unchanged.
 */
package de.vw.exam.client.report.datamodel.enumeration;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;

/**
 * Hibernate type storing an enum constant by its name; the parameter "enumClass" names the enum.
 * Queries return the enum constants.
 */
public class EnumUserType implements UserType, ParameterizedType {

    @SuppressWarnings("rawtypes")
    private Class<? extends Enum> enumClass;

    @Override
    public void setParameterValues(final Properties parameters) {
        final String name = parameters.getProperty("enumClass"); //$NON-NLS-1$
        try {
            // The class is loaded and initialized with this class's loader. asSubclass throws
            // ClassCastException for a class that is not an enum, and a missing parameter makes
            // forName throw NullPointerException.
            this.enumClass = Class.forName(name, true, EnumUserType.class.getClassLoader()).asSubclass(Enum.class);
        } catch (final ClassNotFoundException e) {
            throw new HibernateException("Unknown enum " + name, e); //$NON-NLS-1$
        }
    }

    @Override
    public int[] sqlTypes() {
        return new int[] {Types.VARCHAR};
    }

    @Override
    public Class<?> returnedClass() {
        return this.enumClass;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object nullSafeGet(final ResultSet rs, final String[] names, final Object owner) throws SQLException {
        final String name = rs.getString(names[0]);
        // Enum.valueOf matches case-sensitively, so a stored name with no exact constant, such as
        // "pass" for PASS, throws IllegalArgumentException.
        return name == null ? null : Enum.valueOf(this.enumClass, name);
    }

    @Override
    public void nullSafeSet(final PreparedStatement st, final Object value, final int index) throws SQLException {
        if (value == null) {
            st.setNull(index, Types.VARCHAR);
        } else {
            st.setString(index, ((Enum<?>) value).name());
        }
    }

    @Override
    public boolean equals(final Object x, final Object y) {
        // Comparing by identity is enough, since each enum constant exists only once; two nulls
        // compare equal.
        return x == y;
    }

    @Override
    public int hashCode(final Object x) {
        return x.hashCode();
    }

    @Override
    public Object deepCopy(final Object value) {
        return value;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Serializable disassemble(final Object value) {
        return (Serializable) value;
    }

    @Override
    public Object assemble(final Serializable cached, final Object owner) {
        return cached;
    }

    @Override
    public Object replace(final Object original, final Object target, final Object owner) {
        return original;
    }
}
