/*
 * Empty base type that ResultViewModel extends.
 */
package f.k.b.mvvm

abstract class ViewModelBase
