#!/usr/bin/env bash
# Runs the given command with the feed server stand-in up: points the feed's host names at this
# machine with a hosts entry, starts stubs/feed/server.py on port 80, runs the command, stops the
# server and exits with the command's status.
here=$(cd "$(dirname "$0")" && pwd)
# the build packs assets with accented names (icon_kahlúa_on.png)
export LC_ALL=C.UTF-8
hosts="www.cookbook.example feeds.cookbook.example feeds.example www.calteren.com www.foodsite.example www.recipesite.example www.recipes.example feeds.kitchen.example"
grep -q "feeds.kitchen.example" /etc/hosts || echo "127.0.0.1 $hosts" >> /etc/hosts
python3 "$here/server.py" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 50); do
  python3 -c "import socket; socket.create_connection(('127.0.0.1', 80), 1)" 2>/dev/null && break
  sleep 0.2
done
"$@"
