package de.vw.exam.client.execution.testrunner.util;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * AbstractViewerComperator which might be used for for any viewer.
 * 
 */
public abstract class AbstractViewerComparator extends ViewerComparator
{
  /**
   * Multiplier applied to every result of doCompare: ASC keeps the order, DESC reverses it.
   */
  public static final int ASC = 1;
  public static final int DESC = -1;

  private int sortOrder = ASC;

  /**
   * Create a comperator for any order (ASC/DESC)
   * 
   * @param initialSortOrder
   */
  public AbstractViewerComparator(final int initialSortOrder)
  {
    sortOrder = initialSortOrder;
  }

  /**
   * @return the current sort order
   */
  public int getSortOrder()
  {
    return sortOrder;
  }

  /**
   * Set the current sort order
   * 
   * @param sortOrder
   */
  public void setSortOrder(final int sortOrder)
  {
    this.sortOrder = sortOrder;
  }

  /**
   * toggles the current sort direction
   */
  public void toggleSortOrder()
  {
    // Flips the sign, so ASC becomes DESC and back. Other values set through the constructor or
    // setter keep their magnitude.
    sortOrder = sortOrder * -1;
  }

  @Override
  public int compare(final Viewer viewer, final Object e1, final Object e2)
  {
    // Example: doCompare returns 3; with DESC the viewer sees -3, so the two elements swap places.
    return sortOrder * doCompare(viewer, e1, e2);
  }

  /**
   * This method must be implemented to actually return a compare expression
   * 
   * @param viewer
   * @param e1
   * @param e2
   * @return
   */
  protected abstract int doCompare(Viewer viewer, Object e1, Object e2);
}
