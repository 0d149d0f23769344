package com.miratra.mdm.utils.log
