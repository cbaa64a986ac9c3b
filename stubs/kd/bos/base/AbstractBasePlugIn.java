// Stand-in for the host platform's base-data form plug-in.
package kd.bos.base;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBasePlugIn extends AbstractFormPlugin {
}
