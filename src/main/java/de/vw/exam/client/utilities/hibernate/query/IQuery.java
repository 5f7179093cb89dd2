package de.vw.exam.client.utilities.hibernate.query;

import java.util.List;

import org.hibernate.HibernateException;

/**
 * Runs an HQL query.
 */
public interface IQuery {

    /**
     * @param hql the query
     * @return the rows: single values, or Object[] for several selected values
     * @throws HibernateException if the query fails
     */
    List<?> execute(String hql) throws HibernateException;
}
