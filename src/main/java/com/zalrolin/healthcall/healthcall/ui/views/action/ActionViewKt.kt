package com.zalrolin.healthcall.healthcall.ui.views.action
