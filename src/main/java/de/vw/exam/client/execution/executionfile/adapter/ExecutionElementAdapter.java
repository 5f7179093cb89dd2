/*
 * Answers the UI's tree, label, icon, runs and state questions for the JAXB elements of an
 * execution file, with one shared instance serving every element. children() defines the tree
 * order (file root to campaign or lone suite, then suites, groups, nested groups and test cases),
 * and getParent walks back up through IHierarchicalExecutionObject. state() folds a per-leaf test
 * into the codes 1, 2 and 4. Both the activation (the leaves' "state" strings) and the disabled
 * state (membership in the static DISABLED set) are built on it. The set methods write an element
 * and everything below it, and the update methods then walk up the parents, rewriting each
 * container from its leaves.
 */
package de.vw.exam.client.execution.executionfile.adapter;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

import de.vw.exam.client.execution.executionfile.control.TestElementData;
import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.common.executionfile.TestCaseTypeHelper;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.IHierarchicalExecutionObject;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

/**
 * The adapter of the execution tree's elements (campaign, suite, group, test case; the file root
 * only as {@link IWorkbenchAdapter}). Stateless per element type: the activation lives in the
 * elements' "state", the disabled state of "run from here" in one set shared by all instances.
 * <p>
 * State codes: 1 all active/enabled, 2 partly, 4 none. A test case's activation is its state
 * "active"; a suite's or group's is that of its children (its own state when it has none), and
 * its state is rewritten from them by the update methods.
 */
public class ExecutionElementAdapter implements IWorkbenchAdapter, IExchangeFileAdapter, IExecutionStateAdapter {

    private static final String ACTIVE = "active"; //$NON-NLS-1$

    private static final String INACTIVE = "inactive"; //$NON-NLS-1$

    /**
     * The codes are distinct bits so that state() can combine children with OR: any mix of ON and
     * OFF, or any PARTLY, gives a value that is neither ON nor OFF.
     */
    private static final int ON = 1;

    private static final int PARTLY = 2;

    private static final int OFF = 4;

    /** Elements disabled by "run from here"; weak, so dropped files do not stay in memory. */
    private static final Set<Object> DISABLED = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

    // ------------------------------------------------------------------ tree

    /**
     * @return the children of an element in execution order
     */
    private static List<?> children(final Object element) {
        // A root holding a campaign shows only the campaign, even if a suite is also set; a root
        // with neither has no children.
        if (element instanceof ExamExchangeDataType) {
            final ExamExchangeDataType data = (ExamExchangeDataType) element;
            if (data.getTestCampaign() != null) {
                return Collections.singletonList(data.getTestCampaign());
            }
            return data.getTestSuite() == null ? Collections.emptyList()
                    : Collections.singletonList(data.getTestSuite());
        } else if (element instanceof TestCampaignType) {
            return ((TestCampaignType) element).getTestSuite();
        } else if (element instanceof TestSuiteType) {
            return ((TestSuiteType) element).getTestGroup();
        } else if (element instanceof TestGroupType) {
            return ((TestGroupType) element).getTestGroupOrTestCase();
        }
        return Collections.emptyList();
    }

    /**
     * @return ON if the test holds for every element without children at or below the element, OFF
     *         if it holds for none, PARTLY otherwise
     */
    private static int state(final Object element, final Predicate<Object> on) {
        // An element without children is judged by the test itself; this covers an empty group or
        // suite, and also a root with neither campaign nor suite.
        final List<?> children = children(element);
        if (children.isEmpty()) {
            return on.test(element) ? ON : OFF;
        }
        int result = 0;
        for (final Object child : children) {
            result |= state(child, on);
        }
        // Example: children ON and OFF give 1|4 = 5, and ON and PARTLY give 3, so both map to
        // PARTLY; only all-ON (1) or all-OFF (4) pass through unchanged.
        return result == ON || result == OFF ? result : PARTLY;
    }

    @Override
    public Object[] getChildren(final Object element) {
        return children(element).toArray();
    }

    @Override
    public Object getParent(final Object element) {
        // Returns null for anything that is not an IHierarchicalExecutionObject; that null ends
        // the upward walks of the update methods.
        return element instanceof IHierarchicalExecutionObject ? ((IHierarchicalExecutionObject) element).getParent()
                : null;
    }

    @Override
    public String getLabel(final Object element) {
        final String name = getName(element);
        if (element instanceof TestCampaignType || element instanceof ExamExchangeDataType) {
            return name;
        }
        // Campaigns and the root never show runs; other elements get a suffix unless runs is 1,
        // e.g. runs 3 gives "Login [runs: 3]" and runs 0 gives "Login [runs: 0]".
        final int runs = getRuns(element);
        return runs == 1 ? name : name + " [runs: " + runs + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public ImageDescriptor getImageDescriptor(final Object element) {
        final ExamImageDescriptor image;
        if (element instanceof TestCampaignType) {
            image = ImageConstants.TEST_CAMPAIGN;
        } else if (element instanceof TestSuiteType) {
            image = ImageConstants.TEST_SUITE;
        } else if (element instanceof TestCaseType) {
            final TestCaseType testCase = (TestCaseType) element;
            image = TestCaseTypeHelper.isAdminCase(testCase) || TestCaseTypeHelper.isLegacyAdminCase(testCase)
                    ? ImageConstants.ADMINISTRATIVE_CASE
                    : ImageConstants.TEST_CASE;
        } else {
            // Reached for groups and for any other element, including the file root.
            image = ImageConstants.IMG_DESC_GROUP;
        }
        return ImageHelper.getImageDescriptor(image);
    }

    // ------------------------------------------------------------------ IExchangeFileAdapter

    @Override
    public String getName(final Object element) {
        final String name;
        if (element instanceof TestCampaignType) {
            name = ((TestCampaignType) element).getName();
        } else if (element instanceof TestSuiteType) {
            name = ((TestSuiteType) element).getName();
        } else if (element instanceof TestGroupType) {
            name = ((TestGroupType) element).getName();
        } else if (element instanceof TestCaseType) {
            name = ((TestCaseType) element).getName();
        } else {
            // The root, unknown objects and null end here, so lookups through selfOrAncestor
            // return "" when no such ancestor exists.
            name = null;
        }
        return name == null ? "" : name; //$NON-NLS-1$
    }

    @Override
    public String getDescription(final Object element) {
        final String description;
        if (element instanceof TestCampaignType) {
            description = ((TestCampaignType) element).getDescription();
        } else if (element instanceof TestSuiteType) {
            description = ((TestSuiteType) element).getDescription();
        } else if (element instanceof TestGroupType) {
            description = ((TestGroupType) element).getDescription();
        } else if (element instanceof TestCaseType) {
            description = ((TestCaseType) element).getDescription();
        } else {
            description = null;
        }
        return description == null ? "" : description; //$NON-NLS-1$
    }

    @Override
    public int getRuns(final Object element) {
        if (element instanceof TestSuiteType) {
            // Runs are stored as text; a missing or non-numeric value throws NumberFormatException
            // from here.
            return Integer.parseInt(((TestSuiteType) element).getRuns());
        } else if (element instanceof TestGroupType) {
            return Integer.parseInt(((TestGroupType) element).getRuns());
        } else if (element instanceof TestCaseType) {
            return Integer.parseInt(((TestCaseType) element).getRuns());
        }
        // Campaigns, the root and anything else count as one run.
        return 1;
    }

    @Override
    public void setRuns(final Object element, final int runs) {
        // Negative values are clamped to 0, so decrementRuns at 0 stays at 0, and incrementing
        // Integer.MAX_VALUE wraps to a negative int that also becomes 0. Campaigns and the root
        // are left unchanged.
        final String value = Integer.toString(Math.max(0, runs));
        if (element instanceof TestSuiteType) {
            ((TestSuiteType) element).setRuns(value);
        } else if (element instanceof TestGroupType) {
            ((TestGroupType) element).setRuns(value);
        } else if (element instanceof TestCaseType) {
            ((TestCaseType) element).setRuns(value);
        }
    }

    @Override
    public void incrementRuns(final Object element) {
        // For a campaign, getRuns gives 1 and setRuns ignores it, so this does nothing there.
        setRuns(element, getRuns(element) + 1);
    }

    @Override
    public void decrementRuns(final Object element) {
        setRuns(element, getRuns(element) - 1);
    }

    @Override
    public boolean getTestRunState(final Object element) {
        return hasActiveParts(element);
    }

    @Override
    public TestElementData getData(final Object element) {
        // A new TestElementData is built on every call; nothing is cached.
        return new TestElementData(element);
    }

    @Override
    public String getTestCase(final Object element) {
        return element instanceof TestCaseType ? getName(element) : ""; //$NON-NLS-1$
    }

    @Override
    public String getParentTestGroup(final Object element) {
        // The walk starts at the element itself, so a group returns its own name and a nested
        // element gets its nearest enclosing group.
        return getName(selfOrAncestor(element, TestGroupType.class));
    }

    @Override
    public String getTestSuite(final Object element) {
        return getName(selfOrAncestor(element, TestSuiteType.class));
    }

    @Override
    public String getTestCampaign(final Object element) {
        return getName(selfOrAncestor(element, TestCampaignType.class));
    }

    /**
     * @return the nearest of the element and the elements above it that has the type, or null
     */
    private static Object selfOrAncestor(final Object element, final Class<?> type) {
        Object current = element;
        // Stops at the first match, or returns null once an element has no parent.
        while (current != null && !type.isInstance(current)) {
            current = current instanceof IHierarchicalExecutionObject
                    ? ((IHierarchicalExecutionObject) current).getParent()
                    : null;
        }
        return current;
    }

    // ------------------------------------------------------------------ activation

    @Override
    public int getActivationState(final Object element) {
        // A leaf is active only when its state is exactly "active"; null or any other text counts
        // as inactive.
        return state(element, leaf -> ACTIVE.equals(ownState(leaf)));
    }

    @Override
    public void setActivationState(final Object element, final boolean active) {
        // Also writes the state of suites and groups on the way down; setOwnState ignores
        // campaigns and the root, but the recursion still reaches their children.
        setOwnState(element, active ? ACTIVE : INACTIVE);
        for (final Object child : children(element)) {
            setActivationState(child, active);
        }
    }

    @Override
    public void updateHierarchy(final Object element) {
        Object current = element;
        // Needed because getActivationState never reads the stored state of an element that has
        // children, so without this walk those stored states drift from their test cases.
        while (current != null) {
            // Only containers are rewritten, and a leaf's own state stays as set. Partly active
            // containers are stored as "active", so only an all-inactive container becomes
            // "inactive".
            if (!children(current).isEmpty()) {
                setOwnState(current, getActivationState(current) == OFF ? INACTIVE : ACTIVE);
            }
            current = getParent(current);
        }
    }

    @Override
    public boolean hasActiveParts(final Object element) {
        return getActivationState(element) != OFF;
    }

    private static String ownState(final Object element) {
        if (element instanceof TestSuiteType) {
            return ((TestSuiteType) element).getState();
        } else if (element instanceof TestGroupType) {
            return ((TestGroupType) element).getState();
        } else if (element instanceof TestCaseType) {
            return ((TestCaseType) element).getState();
        }
        // Campaigns, the root and other objects have no own state; as leaves they count as
        // inactive.
        return null;
    }

    private static void setOwnState(final Object element, final String state) {
        if (element instanceof TestSuiteType) {
            ((TestSuiteType) element).setState(state);
        } else if (element instanceof TestGroupType) {
            ((TestGroupType) element).setState(state);
        } else if (element instanceof TestCaseType) {
            ((TestCaseType) element).setState(state);
        }
    }

    // ------------------------------------------------------------------ disabled state

    @Override
    public int getDisabledState(final Object element) {
        // A leaf is enabled unless it is in the shared set, so elements that were never disabled
        // count as enabled.
        return state(element, leaf -> !DISABLED.contains(leaf));
    }

    @Override
    public void setDisabledState(final Object element, final boolean enabled) {
        // The set is static, so disabling an element is seen by every adapter instance, including
        // the factory's and the parser's.
        if (enabled) {
            DISABLED.remove(element);
        } else {
            DISABLED.add(element);
        }
        for (final Object child : children(element)) {
            setDisabledState(child, enabled);
        }
    }

    @Override
    public void updateDisabledHierarchy(final Object element) {
        Object current = element;
        while (current != null) {
            // A container goes into the set only when every leaf below it is disabled; a partly
            // disabled container is removed from it.
            if (!children(current).isEmpty()) {
                if (getDisabledState(current) == OFF) {
                    DISABLED.add(current);
                } else {
                    DISABLED.remove(current);
                }
            }
            current = getParent(current);
        }
    }

    @Override
    public boolean hasEnabledParts(final Object element) {
        return getDisabledState(element) != OFF;
    }
}
