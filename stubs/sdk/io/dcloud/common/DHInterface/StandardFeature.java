// Stand-in for the DCloud plug-in host: base class of a native plug-in.
package io.dcloud.common.DHInterface;

public class StandardFeature {
}
