/*
 * Empty base fragment that combines BaseFragment behaviour with the Injectable marker interface.
 */
package com.calmevex.stu.base;

import app.inject.Injectable;

public class BaseDaggerFragment extends BaseFragment
    implements Injectable {

}
