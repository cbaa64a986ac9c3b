// Stand-in for the host platform's list plug-in.
package kd.bos.list.plugin;

import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractListPlugin extends AbstractFormPlugin {
    public void billListHyperLinkClick(HyperLinkClickArgs args) { }
}
