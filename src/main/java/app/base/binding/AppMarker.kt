package app.base.binding

// 标记接口
interface AppMarker
