// Stand-in for the host IDE's project type (the IDE can't be had here); nothing calls a member of it.
package com.intellij.openapi.project

interface Project
