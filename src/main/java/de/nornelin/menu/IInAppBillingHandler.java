package de.nornelin.menu;

/**
 * STAND-IN: this build has no billing service. FactoryImpl hands out no handler, so no purchase is
 * ever confirmed and nothing is restored: every extension stays unpaid.
 */
public interface IInAppBillingHandler
{
}
