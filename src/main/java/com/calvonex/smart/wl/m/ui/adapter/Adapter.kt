package com.calvonex.smart.wl.m.ui.adapter

//选中的条目
var selectionPosition = -1
