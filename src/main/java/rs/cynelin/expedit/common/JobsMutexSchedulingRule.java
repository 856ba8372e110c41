package rs.cynelin.expedit.common;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Scheduling rule that lets the jobs sharing one instance run one at a time; jobs holding
 * different instances do not wait for each other.
 */
public class JobsMutexSchedulingRule implements ISchedulingRule {

	@Override
	public boolean contains(ISchedulingRule rule) {
		return rule == this;
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		return rule == this;
	}
}
