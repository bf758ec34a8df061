// Stand-in for the DCloud plug-in host: the web view a plug-in call comes from.
package io.dcloud.common.DHInterface;

public interface IWebview {
}
